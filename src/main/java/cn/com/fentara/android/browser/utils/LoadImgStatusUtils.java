/*
 * Keeps the image loading switch under the key status in the preferences group LoadImg_Switch; get
 * and set read and write that one value through PreferencesUtils.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.common.utils.PreferencesUtils;

/**
 * The image loading setting, "yes" or "no".
 */
public class LoadImgStatusUtils {

	private static final String CLASS = "LoadImg_Switch";
	private static final String STATUS = "status";
	public static final String OPEN = "yes";
	public static final String CLOSE = "no";

	public static String getLoadImgStatus(Context context) {
		// When nothing has been saved yet the status reads as OPEN, so images load by default.
		return PreferencesUtils.getPreference(context, CLASS, STATUS, OPEN);
	}

	public static void setLoadImgStatus(Context context, String type) {
		PreferencesUtils.setPreferences(context, CLASS, STATUS, type);
	}
}
