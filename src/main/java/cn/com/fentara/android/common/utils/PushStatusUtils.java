/*
 * Tracks whether push is enabled and how often it was started each day, both in the "PUSH_STATUS"
 * preferences. The overall status lives under the key "status"; the day's record lives under
 * today's yyyy-MM-dd date and is empty before any start that day, OPEN after the first and CLOSE
 * after any later one.
 */
package cn.com.fentara.android.common.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送状态工具
 */
public class PushStatusUtils {
    public static final String EVENT_KEY = "PushService_Enable";
    public static final String OPEN   = "yes";
    public static final String CLOSE  = "no";
    
    public static void startPush(Context context) {
        setCurrentOpenPushStatus(context);
        setPushStatus(context, OPEN);
    }
    
    public static void stopPush(Context context) {
        setPushStatus(context, CLOSE);
    }
    
    /**
     * Returns false unless today's record is OPEN or, when it is empty, the overall status is
     * OPEN; every call then moves today's record one step forward, so after a true result the next
     * call sees CLOSE and returns false.
     */
    public static boolean isCount(Context context) {
        boolean result = true;
        String openPushStatus = getOpenPushStatus(context);

        if ("".equals(openPushStatus) || (!"".equals(openPushStatus) && !openPushStatus.equals(OPEN))) {//上次打开推送不是今天
        	if("".equals(openPushStatus) && OPEN.equals(getPushStatus(context))) {//已经打开过推送，但是没有计数，则补充计数
        		setCurrentOpenPushStatus(context);
        	} else {
                result = false;
        	}
        } 
        setCurrentOpenPushStatus(context);
        
        return result;
    }
    
    public static String getPushStatus(Context context) {
    	return PreferencesUtils.getPreference(context, "PUSH_STATUS", "status", "");
    }
    
    public static void setPushStatus(Context context, String status) {
    	PreferencesUtils.setPreferences(context, "PUSH_STATUS", "status", status);
    }
    
    private static String getOpenPushStatus(Context context) {
    	String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    	return PreferencesUtils.getPreference(context, "PUSH_STATUS", currentDate, "");
    }
    
    /**
     * An empty record becomes OPEN, and any existing record becomes CLOSE.
     */
    private static void setCurrentOpenPushStatus(Context context) {
    	String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    	
    	if("".equals(getOpenPushStatus(context))) {//今天没有打开过推送
    		PreferencesUtils.setPreferences(context, "PUSH_STATUS", currentDate, OPEN);
    	} else {//今天已经打开过推送程序
    		PreferencesUtils.setPreferences(context, "PUSH_STATUS", currentDate, CLOSE);
    	}	
    }
}
