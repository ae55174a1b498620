package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.common.utils.PreferencesUtils;

/**
 * The full screen reading setting, "yes" or "no".
 */
public class FullscreenStatusUtils {

	/**
	 * The saved setting lives under these names. Changing them reads every device back as CLOSE.
	 */
	private static final String CLASS = "Fullscreen_Switch";
	private static final String STATUS = "status";
	public static final String OPEN = "yes";
	public static final String CLOSE = "no";

	/**
	 * Returns CLOSE when no status has been saved yet.
	 */
	public static String getFullscreenStatus(Context context) {
		// Full screen reading is off until it is turned on.
		return PreferencesUtils.getPreference(context, CLASS, STATUS, CLOSE);
	}

	public static void setFullscreenStatus(Context context, String type) {
		// Any string is stored as given. Callers pass OPEN or CLOSE.
		PreferencesUtils.setPreferences(context, CLASS, STATUS, type);
	}
}
