/*
 * Preference file names for stored city choices; CarTypeActivity reads its area name and id from
 * CITY_SWITCH_PREF_FILE_NAME.
 */
package cn.com.fentara.android.browser.module.autoproduct;

public class Constants {
	
	public static final String CITY_SWITCH_NEWS_QUOTE_FILE_NAME = "pcauto_quote";
	
	public static final String CITY_SWITCH_PREF_FILE_NAME = "pcauto_car_serial_or_car_type";
	
	public static final String CITY_SWITCH_QUOTE_FILE_NAME = "pcauto_quote";
}
