/*
 * Shows short text messages through one shared static Toast and cancels the one still on screen
 * before each new one, so messages replace each other rather than queue. The helpers show fixed
 * string resources for network, parsing and empty-data failures.
 */
package cn.com.fentara.android.common.ui;

import android.content.Context;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;

/**
 * 单例Toast复用实现
 *
 */
public class SimpleToast{

	private static Toast toast ;
	
	/**
	 * @Description 必须已经在UI线程中调用
	 * @param context
	 * @param str
	 * @param showTime
	 */
	public static synchronized void show(Context context, String str, int showTime){
		// Exceptions from creating or showing the toast are printed and swallowed, so callers get
		// no error.
		try {
			if(toast != null)
				toast.cancel();
			toast = Toast.makeText(context, str, showTime);
			
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showNetworkException(Context context) {
		SimpleToast.show(context,
				context.getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
	}

	public static void showJsonException(Context context) {
		SimpleToast.show(context, context.getString(R.string.hit_prase_json_failure), Toast.LENGTH_SHORT);
	}

	public static void getDataFailure(Context context) {
		SimpleToast.show(context, context.getString(R.string.hit_no_data), Toast.LENGTH_SHORT);
		
	}
}
