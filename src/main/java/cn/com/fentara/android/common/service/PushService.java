/*
 * Reads and writes the push-message on/off switch, which is kept as the value of the
 * pushMessage_status row in the app_info table of the database behind Env.dbHelper.
 * startPushMessage and stopPushMessage write "yes" and "no" through updatePushStatus, and
 * getPushStatus reads the value back. The class also holds a private foreground check and a parser
 * that fills shared static fields with a message type, text and URL.
 */
package cn.com.fentara.android.common.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.common.config.Env;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务操作类
 */
public class PushService {

	private static Context context;

	private static int layoutID = 0;
	private static int textViewID = 0;
	private static int textViewTimeID = 0;

	private static Intent messageIntent = null;
	private static PendingIntent messagePendingIntent = null;

	private static NotificationManager messageNotificationManager = null;
	private static Notification messageNotification = null;

	public static final int MESSAGE_TXT = 1;
	public static final int MESSAGE_EVENT = 2;

	private static int MESSAGE_TYPE;
	private static String pushMessage;
	private static String messageUrl;

	/**
	 * 构造
	 * 
	 * @param c
	 */
	public PushService(Context c) {
		context = c;
	}

	/**
	 * 获取推送消息开关状态
	 * 
	 * @return
	 */
	public static String getPushStatus() {
		String pushStatus = null;
		// Returns the value column of the pushMessage_status row, or null when no such row exists;
		// the cursor is closed in finally.
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		Cursor cur = null;
		try {
			cur = db
					.rawQuery(
							"select * from app_info where name='pushMessage_status'",
							null);
			if (cur.moveToNext() && cur.getCount() > 0) {
				pushStatus = cur.getString(cur.getColumnIndex("value"));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return pushStatus;
	}

	/**
	 * activity是否在前台
	 * 
	 * @param context
	 * @return boolean
	 */
	private static boolean isRunning(Context context) {
		boolean running = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(100);
		for (Iterator<ActivityManager.RunningTaskInfo> iterator = runningTaskInfos
				.iterator(); iterator.hasNext();) {
			ActivityManager.RunningTaskInfo task = iterator.next();
			// True when any of up to 100 running tasks has both its top and base activity in this
			// package.
			if (task.topActivity.getPackageName().equals(context.getPackageName()) && task.baseActivity.getPackageName().equals(context.getPackageName())) {
				running = true;
				return running;
			}
		}
		return running;
	}

	/**
	 * 解析MFMessage中msgContent()
	 * 
	 * @param msgContent
	 */
	private static void parseMessage(String msgContent) {
		if (msgContent != null && !"".equals(msgContent)) {
			// Tries JSON on any non-empty text, so plain text without braces is wrapped in braces
			// first, and when that fails to parse the catch branch shows the text between the
			// braces.
			int begain = msgContent.indexOf("{");
			if (begain < 0) {
				msgContent = "{" + msgContent;
				begain = 0;
			}
			int end = msgContent.lastIndexOf("}") + 1;
			if (end <= 0) {
				msgContent += "}";
				end = msgContent.length();
			}

			try {
				String msgStr = msgContent.substring(begain, end);
				JSONObject jsonObj = new JSONObject(msgStr);
				String type = jsonObj.optString("type");
				if (type != null && !"".equals(type)) {
					MESSAGE_TYPE = Integer.valueOf(type);
				} else {
					MESSAGE_TYPE = MESSAGE_TXT;
				}
				pushMessage = jsonObj.optString("content");
				messageUrl = jsonObj.optString("url");
			} catch (JSONException e) {
				MESSAGE_TYPE = MESSAGE_TXT;
				pushMessage = msgContent.substring(begain + 1, end - 1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开消息推送开关
	 */
	public static void startPushMessage() {
		// Writes "yes"; stopPushMessage writes "no".
		updatePushStatus("yes");
	}

	/**
	 * 关闭消息推送开关
	 */
	public static void stopPushMessage() {
		updatePushStatus("no");
	}

	/**
	 * 更新消息推送状态
	 * 
	 * @param status
	 */
	public static void updatePushStatus(String status) {
		// Parameterised update of the existing row; if no pushMessage_status row exists nothing is
		// written and getPushStatus keeps returning null.
		Env.dbHelper.getWritableDatabase().execSQL(
				"update app_info set value=? where name=?",
				new String[] { status, "pushMessage_status" });
	}
}
