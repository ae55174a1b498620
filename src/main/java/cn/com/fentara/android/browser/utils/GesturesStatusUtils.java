/*
 * Reads and writes the gesture on/off switch as a string preference, OPEN ("yes") or CLOSE ("no"),
 * under one preference group; an unset switch reads as OPEN.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.common.utils.PreferencesUtils;

public class GesturesStatusUtils {
	
	private static final String CLASS="Gestures_Switch";
	private static final String STATUS = "status";
	public static final String OPEN="yes";
	public static final String CLOSE="no";

	public static String getGesturesStatus(Context context){
		return PreferencesUtils.getPreference(context, CLASS, STATUS, OPEN);
	}
	
	public static void setGesturesStatus(Context context,String type){
		PreferencesUtils.setPreferences(context, CLASS, STATUS, type);
	}
	
}
