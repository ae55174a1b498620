/*
 * Filters incoming push messages and shows the chosen one as a status-bar notification. The push
 * library calls MessageListener with a batch of messages. getLatestMsg picks the newest, records
 * its timestamp and checks its app-version, OS-version and language rules. pushToClientMessage
 * then parses the content into shared static fields (type, text, URL), builds a click intent and
 * posts the notification under a fixed id. All of this state is static, so each push overwrites
 * what the previous one left. When the user taps the notification, onNotificationClick reports the
 * message id carried in the intent extras.
 */
package cn.com.fentara.android.common.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.PushStatusUtils;
import cn.com.fentara.android.common.utils.URIUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.notification.MFMessage;
import com.velrelin.android.basic.notification.MFNotificationListener;
import com.velrelin.android.basic.notification.MFPNService;
import cn.com.fentara.android.common.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmPushService {

	/**
	 * Set by the constructor and read by startPushService, so an instance must be built before the
	 * service is started.
	 */
	private static Context context;

	private static int layoutID = 0;
	private static int textViewID = 0;
	private static int textViewTimeID = 0;

	/**
	 * Rebuilt by pushToClientMessage for text messages and for event messages with a recognised
	 * URL, then attached as the notification's content intent.
	 */
	private static Intent messageIntent = null;
	private static PendingIntent messagePendingIntent = null;

	private static NotificationManager messageNotificationManager = null;
	private static Notification messageNotification = null;

	public static final int MESSAGE_TXT = 1;
	public static final int MESSAGE_EVENT = 2;

	/**
	 * Filled by parseMessage on each push and read right afterwards in pushToClientMessage; holds
	 * MESSAGE_TXT by default or whatever number the payload's type field carried.
	 */
	private static int MESSAGE_TYPE;
	private static String pushMessage;
	private static String messageUrl;

	/**
	 * 构造
	 * 
	 * @param c
	 */
	public AlarmPushService(Context c) {
		context = c;
	}

	/**
	 * 版本号比较器
	 * 
	 * @param current
	 *            当前版本号
	 * @param versionRule
	 *            需要比较的版本号
	 * @return true或false
	 */
	private static boolean comparator(float current, String versionRule) {
		// The first operator found decides the branch, and the two-character operators are tested
		// first so that ">=" is not read as ">". With rule ">=4.0", a current value of 4.4 parses
		// 4.0 and returns true, while 3.2 falls through to the last line and returns false. A null
		// rule returns false and an empty rule returns true.
		boolean bool = true;
		if (!"".equals(versionRule) && versionRule != null) {
			if (versionRule.contains(">=")
					&& (versionRule.indexOf("=") > 0)) {
				// 固定版本发送，处理>=
				float version = getVersion(versionRule, "=");
				// getVersion cuts after the first '=', so ">=2.3" yields 2.3.
				if (version != -1 && current >= version) {
					return bool;
				}
			} else if (versionRule.contains("<=")
					&& (versionRule.indexOf("=") > 0)) {
				// 固定版本发送，处理<=
				float version = getVersion(versionRule, "=");
				if (version != -1 && current <= version) {
					return bool;
				}
			} else if (versionRule.contains(">")) {
				// 固定版本发送，处理>
				float version = getVersion(versionRule, ">");
				if (version != -1 && current > version) {
					return bool;
				}
			} else if (versionRule.contains("<")) {
				// 固定版本发送，处理<
				float version = getVersion(versionRule, "<");
				if (version != -1 && current < version) {
					return bool;
				}
			} else if (versionRule.contains("=")){
				// 固定版本发送，处理=
				float version = getVersion(versionRule, "=");
				if (version != -1 && current == version) {
					return bool;
				}
			}
		}
		// 空规则表示不限制版本
		return "".equals(versionRule);
	}

	/**
	 * 比较应用版本是否在推送范围
	 * 
	 * @param context
	 * @param msg
	 * @return true or false
	 */
	private static boolean compareAppVersion(Context context, MFMessage msg) {
		boolean bool = false;
		if (msg != null) {
			String appVersionId = msg.getAppVersion();
			// versionCode goes from int to String to float, so versionCode 23 is compared as 23.0
			// against the rule.
			bool = comparator(Float.parseFloat(String
					.valueOf(getAppVersion(context))), appVersionId);
		}
		return bool;
	}

	/**
	 * 比较语言是否在推送范围
	 * 
	 * @param context
	 * @param msg
	 * @return ture or false
	 */
	private static boolean compareLaunage(Context context, MFMessage msg) {
		boolean bool = true;
		if (msg != null) {
			// Compares the lowercased display name of the device locale's language with the
			// message's language, or accepts "all"; a null message is rejected.
			String sysLanguage = context.getResources().getConfiguration().locale
					.getDisplayLanguage().toLowerCase();
			String pushLanguage = msg.getLanguage();
			if ("all".equals(pushLanguage) || sysLanguage.equals(pushLanguage)) {
				return bool;
			}
		}
		return false;
	}

	/**
	 * 比较操作系统版本
	 * 
	 * @param msg
	 * @return true or false
	 */
	private static boolean compareOSVersion(MFMessage msg) {
		boolean bool = false;
		if (msg != null) {
			String osVersionId = msg.getOsVersion();
			// The OS release is cut to major.minor before conversion, so "4.4.2" is compared as
			// 4.4.
			bool = comparator(Float.valueOf(AlarmPushService.getOsVersion()),
					osVersionId);
		}
		return bool;
	}

	/**
	 * 获取应用versionCode
	 * 
	 * @param context
	 * @return int
	 */
	private static int getAppVersion(Context context) {
		PackageInfo packageInfo;
		try {
			// Returns the installed versionCode, or 0 when the package lookup fails or gives null.
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 16384);
			if (packageInfo != null) {
				int appVersion = packageInfo.versionCode;
				return appVersion;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取最新的消息
	 * 
	 * @param context
	 * @param list
	 * @return
	 */
	public static MFMessage getLatestMsg(Context context, List<MFMessage> list) {
		if (list != null && list.size() > 0) {
			int count = list.size();
			int index = 0;
			// The strict < keeps the earliest index among equal timestamps; for stamps 5, 9, 9 it
			// picks index 1.
			long tempTime = list.get(0).getTimeStamp();
			for (int i = 0; i < count; i++) {
				if (tempTime < list.get(i).getTimeStamp()) {
					index = i;
					tempTime = list.get(i).getTimeStamp();
				}
			}
			// 不管用户有无收到消息,都需要保存最新时间戳
			MFMessage msg = list.get(index);
			// Stored under key latestTime in preference group message before the filters run, so a
			// message rejected below is still recorded as the latest.
			PreferencesUtils.setPreferences(context, "message", "latestTime",
					msg.getTimeStamp());
			boolean appVersion = compareAppVersion(context, msg);
			boolean osVersion = compareOSVersion(msg);
			boolean language = compareLaunage(context, msg);
			// Only the newest message is tested; if it fails any rule, null is returned even when
			// an older message in the batch would pass.
			if ((appVersion) && (osVersion) && (language)) {
				return list.get(index);
			}
		}
		return null;
	}

	/**
	 * 获取操作系统版本
	 * 
	 * @return String
	 */
	private static String getOsVersion() {
		// Drops everything from the last dot onward: "4.4.2" gives "4.4", "4.0" gives "4", and "9"
		// stays "9". A null or empty release gives null.
		String osVersionInfo = Build.VERSION.RELEASE;
		if (!(osVersionInfo == null || "".equals(osVersionInfo))) {
			int dot = osVersionInfo.lastIndexOf(".");
			if (dot > 0) {
				osVersionInfo = osVersionInfo.substring(0, dot);
			}
		} else {
			return null;
		}
		return osVersionInfo;
	}

	/**
	 * 获取最上层activity
	 * 
	 * @param context
	 * @return
	 */
	public static String getTopActivity(Context context) {
		String topActivity = null;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 running tasks and returns the class name of the top activity of the
		// first task whose top and base activities both belong to this package, or null if none
		// does.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(100);
		for (Iterator<ActivityManager.RunningTaskInfo> iterator = runningTaskInfos
				.iterator(); iterator.hasNext();) {
			ActivityManager.RunningTaskInfo task = iterator.next();
			if (task.topActivity.getPackageName().equals(context.getPackageName())
					&& task.baseActivity.getPackageName().equals(
							context.getPackageName())) {
				topActivity = task.topActivity.getClassName();
				return topActivity;
			}
		}
		return topActivity;
	}

	/**
	 * 获取版本号
	 * 
	 * @param msg
	 * @param subStr
	 * @return 版本号
	 */
	private static float getVersion(String msg, String subStr) {
		float versionId = -1;
		if (!(msg == null || "".equals(msg) || subStr == null || "".equals(subStr))) {
				// Takes the text after the first occurrence of subStr, skipping exactly one
				// character, so ">=2.3" with "=" and "<2.3" with "<" both give "2.3". It returns
				// -1 when an input is null or empty or when nothing follows the operator.
				String str = msg.substring(msg.indexOf(subStr) + 1, msg
						.length());
				if(str != null && !"".equals(str)) {
					versionId = Float.valueOf(str);
				}
		}
		return versionId;
	}

	/**
	 * 初始化消息通知
	 * 
	 * @param context
	 */
	public static void initNotifaction(Context context) {
		// Creates a fresh Notification with the message_notification layout on every call, so
		// flags from an earlier push do not carry over; pushToClientMessage needs this to run
		// before it fills the notification.
		layoutID = R.layout.message_notification;
		textViewID = R.id.message_text;
		textViewTimeID = R.id.message_time;
		messageNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		messageNotification = new Notification();
		messageNotification.contentView = new RemoteViews(context
				.getPackageName(), layoutID);
	}

	/**
	 * 判断json格式
	 * 
	 * @param msg
	 * @return true or false;
	 */
	private static boolean isJsonData(String msg) {
		if (msg != null && !"".equals(msg)) {
			// Checks only that the three keywords appear after position 0, not that the text is
			// valid JSON; a string that starts with "type" fails the check.
			int index0 = msg.indexOf("type");
			int index1 = msg.indexOf("content");
			int index2 = msg.indexOf("url");
			if (index0 > 0 && index1 > 0 && index2 > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * activity是否在前台
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isRunning(Context context) {
		boolean running = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(100);
		for (Iterator<ActivityManager.RunningTaskInfo> iterator = runningTaskInfos
				.iterator(); iterator.hasNext();) {
			ActivityManager.RunningTaskInfo task = iterator.next();
			if (task.topActivity.getPackageName().equals(context.getPackageName())
					&& task.baseActivity.getPackageName().equals(
							context.getPackageName())) {
				running = true;
				return running;
			}
		}
		return running;
	}

	/**
	 * 点击通知后调用
	 * 
	 * @param activity
	 */
	public static void onNotificationClick(Activity activity) {
		// Reads the msgId that pushToClientMessage put under the notification extra and reports
		// the click to Mofang when that id is non-blank.
		Intent intent = activity.getIntent();
		String notification = intent.getStringExtra("notification");
		if (notification != null && notification.trim().length() > 0) {
			Mofang.onNotificationClick(activity, notification);
		}
	}

	/**
	 * 解析MFMessage中msgContent()
	 * 
	 * @param msgContent
	 */
	private static void parseMessage(String msgContent) {
		if (msgContent != null && !"".equals(msgContent)
				&& isJsonData(msgContent)) {
			// Missing braces are added so that a bare list of pairs still parses;
			// "type":"2","content":"hi","url":"u" becomes a full object with type 2.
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
				// When JSON parsing fails, the text between the outer braces is shown as plain
				// text.
				pushMessage = msgContent.substring(begain + 1, end - 1);
				e.printStackTrace();
			}
		} else if (msgContent != null && !"".equals(msgContent)) {
			// Content without all three keywords is shown verbatim as text.
			MESSAGE_TYPE = MESSAGE_TXT;
			pushMessage = msgContent;
		}

	}

	/**
	 *  推送消息监听器
	 */
	public static class MessageListener implements MFNotificationListener {
		@Override
		public void onNotificationReceived(Context context, List<MFMessage> messages) {
			// Only the newest message of a batch is shown. Receipt is reported to Mofang before
			// the notification is posted, and only when both content and id are non-empty.
			if(messages != null && !messages.isEmpty()){
				MFMessage msg = AlarmPushService.getLatestMsg(context, messages);
				if (msg == null) {
					return;
				}
				String msgContent = msg.getMsgContent();
				String msgId = String.valueOf(msg.getMsgId());
				if(msgContent != null && !"".equals(msgContent) && 
						msgId != null && !"".equals(msgId)){
					Mofang.onNotificationReceive(context, msgId);
				}
				AlarmPushService.pushToClientMessage(context, msgId, msgContent);
			}
		}
	}
	
	/**
	 * 开始推送服务
	 */
	public void startPushService(){
		// Registers MessageListener by class, so the library creates its own listener instances;
		// it uses the context stored by the constructor.
		MFPNService.startPushService(context, MessageListener.class);
	}
	
	/**
	 * 向客户端推送消息
	 * @param context
	 * @param msgId
	 * @param msgContent
	 */
	public static void pushToClientMessage(Context context, String msgId, String msgContent) { 
		String status = PushStatusUtils.getPushStatus(context);
		// Push is on while the switch is "yes" or not yet set, as the settings screen shows it;
		// "no" suppresses the notification.
		if (msgContent != null && !"".equals(msgContent) && ("yes".equals(status) || "".equals(status))) { 
			// parseMessage must run first, because the branches below read the MESSAGE_TYPE,
			// pushMessage and messageUrl values it sets.
			parseMessage(msgContent);
			initNotifaction(context);
			boolean isRunning = isRunning(context);
			String topActivity = getTopActivity(context);
			// Publishes the result of the foreground check to other code through Env.appRunning.
			Env.appRunning = isRunning;
			if (MESSAGE_TYPE == MESSAGE_TXT) {
				if (!isRunning) { 
					// When the app is not in front, the tap opens LauncherActivity with refresh;
					// when it is in front, the tap brings its current top activity forward. Both
					// intents carry msgId as the notification extra that onNotificationClick later
					// reads.
					messageIntent = new Intent(context, LauncherActivity.class);
					messageIntent.putExtra("refresh", true);
					messageIntent.putExtra("notification", msgId); 
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its extras, which matches the single notification slot used below.
					messagePendingIntent = PendingIntent.getActivity(context, 0,
							messageIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
				} else {
					messageIntent = new Intent();
					messageIntent.setClassName(context, topActivity);
					messageIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					messageIntent.putExtra("notification", msgId);
					messagePendingIntent = PendingIntent.getActivity(context, 0,
							messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
			} else if (MESSAGE_TYPE == MESSAGE_EVENT) {
				// An event message gets an intent only when URIUtils recognises its URL.
				if(messageUrl != null && URIUtils.hasURI(messageUrl)){
					messageIntent = URIUtils.getIntent(messageUrl, context);
					messageIntent.putExtra("notification", msgId);
					messagePendingIntent = PendingIntent.getActivity(context, 0,
							messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
			}
			messageNotification.icon = R.drawable.icon;
			messageNotification.tickerText = pushMessage;
			messageNotification.defaults = Notification.DEFAULT_SOUND;
			messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			messageNotification.contentView.setTextViewText(textViewID,
					pushMessage);
			// Shows the posting time as hour and minute, for example 14:05.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			messageNotification.contentView.setTextViewText(textViewTimeID,
					format.format(curDate));
			messageNotification.contentIntent = messagePendingIntent;
			// The fixed id 100 means each push replaces the previous notification instead of
			// adding another.
			messageNotificationManager.cancel(100);
			messageNotificationManager.notify(100, messageNotification);
		}
	}
}
