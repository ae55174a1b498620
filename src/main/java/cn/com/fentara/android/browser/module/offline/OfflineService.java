/*
 * Android service that starts offline download runs, either from a repeating alarm or from a user
 * request carried in the intent's type extra, or cancels the running one through the cancel extra.
 * onStartCommand takes a partial wake lock and starts an OfflineThread. That thread checks the
 * network and external storage, then builds an OfflineDownload and runs its downloading() on the
 * same thread. The static type and preDownloadTime fields, together with OfflineDownload's static
 * switcher and cancel flags, carry state between requests. The thread's finally resets them,
 * releases the wake lock and stops the service.
 */
package cn.com.fentara.android.browser.module.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.NetworkUtils;

import java.util.Date;

public class OfflineService extends Service {
	private final static String TAG = OfflineService.class.getSimpleName();

	/**
	 * 4 h = 14,400,000 ms between automatic runs, while the alarm fires every 10 min = 600,000 ms.
	 */
	public static final long intervalDownloadTime = 4 * 60 * 60 * 1000;
	public static final long intervalAlarmTime = 10 * 60 * 1000;
	/**
	 * Kept only in memory and starting at 0, so the first automatic run after the process starts
	 * is always due.
	 */
	public static long preDownloadTime;
	public static int type;
	
	public static final int HAND = 0x0;
	public static final int AUTO = 0x1;

	private boolean cancel = false;

	private OfflineThread offlineThread = null;
	
	public static PowerManager.WakeLock wakeLock = null;

	long currentTime = 0;
	Date currentDate = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Config.initWithoutNetwork(getApplicationContext());
	}

	public static void acquireWakeLock(Context context){
		// Acquires only when the field is empty, so repeated starts do not stack acquisitions;
		// releaseWakeLock() nulls it so the next start acquires again.
		if(wakeLock == null){
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.acquire();
		}
	}
	
	public static void releaseWakeLock(){
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	public static void startAlarm(Context context){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent offlineAlarmReceiverIntent = new Intent(context, OfflineAlarmReceiver.class);
		PendingIntent offlinePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, offlineAlarmReceiverIntent, 0);
		// Cancelling the matching pending intent first makes repeated calls replace the alarm
		// rather than add one; the first alarm fires immediately.
		am.cancel(offlinePendingIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalAlarmTime, offlinePendingIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent returns before the wake lock is taken.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		acquireWakeLock(OfflineService.this);
		try {
			cancel = intent.getBooleanExtra("cancel", false);
		} catch (Exception e2) {
			e2.printStackTrace();
			cancel = false;
			return super.onStartCommand(intent, flags, startId);
		}
		if (cancel) {
			OfflineDownload.cancel();
		} else {
			// While a pass runs, a manual request switches type to HAND so later notify() calls
			// are posted, and it re-shows the current notification; automatic requests are
			// ignored.
			if(OfflineDownload.switcher){
				if(intent.getIntExtra("type", OfflineService.AUTO) == OfflineService.HAND){
					type = intent.getIntExtra("type", OfflineService.AUTO);
					Toast.makeText(getApplicationContext(), "正在下载中...", Toast.LENGTH_SHORT).show();
					OfflineDownload.downloadNotificationManager.notify(0, OfflineDownload.downloadNotification);
				}
			} else {
				type = intent.getIntExtra("type", OfflineService.AUTO);
				if(type == OfflineService.HAND){
					Toast.makeText(getApplicationContext(), "准备离线下载文章...", Toast.LENGTH_SHORT).show();
				}
				offlineThread = new OfflineThread();
				offlineThread.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	class OfflineThread extends Thread {
		OfflineDownload download = null;
		public void run() {
			try {
				int currentNetworkState = NetworkUtils.getNetworkState(getApplicationContext());
				// Early returns still pass through the finally below but skip the preDownloadTime
				// update after it.
				if(currentNetworkState == 0){
					return;
				}
				String status=Environment.getExternalStorageState();
				if(!status.equals(Environment.MEDIA_MOUNTED)){
					return;
				}
				currentTime = System.currentTimeMillis();
				currentDate = new Date(currentTime);
				
				PconlineSetting.findNetworkStatus();
				
				//自动离线条件,1:上次离线的时间超过四小时;2.不是关闭自动离线状态
				if ( (type == AUTO) && ((System.currentTimeMillis() - preDownloadTime) > intervalDownloadTime)){ //自动离线
					if("close_offline".equals(Env.OFFLINE_SETTING)){
						return;
					}
					if (!OfflineDownload.switcher) {
						download = new OfflineDownload(OfflineService.this);
						download.offlineType = OfflineDownload.TYPE_AUTO;
						try {
							download.downloading();
						} catch (Exception e) {
							e.printStackTrace();
						} finally{
							OfflineDownload.switcher = false;
						}
					}
				}else if(type == HAND){ //手动离线
					download = new OfflineDownload(OfflineService.this);
					download.offlineType = OfflineDownload.TYPE_HAND;
					try {
						download.downloading();
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						OfflineDownload.switcher = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				OfflineDownload.switcher = false;
				// Resets the shared state so the next request starts fresh; type defaults back to
				// automatic.
				type = AUTO;
				OfflineDownload.cancel = false;
				releaseWakeLock();
				stopSelf();
			}
			if(download != null){
				// Reached only when no early return happened and a download instance was created,
				// so automatic checks that were not due leave the interval unchanged.
				preDownloadTime = System.currentTimeMillis();
			}
		}
	}
}
