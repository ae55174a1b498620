/*
 * Runs one offline article download pass. The constructor builds the status notification and calls
 * start(), which gathers article zips from every channel into downloadList. downloading() then
 * walks that list on the caller's thread. Each new zip is fetched with download() and queued in
 * unzipList for a background thread that extracts it under Env.offlineUnZip and deletes the zip. A
 * second background thread polls the network every five seconds while switcher is set, so a
 * network change stops the pass. The static cancel, switcher and notification fields are shared
 * with OfflineService, which creates one instance per run.
 */
package cn.com.fentara.android.browser.module.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class OfflineDownload {

	private static final int BUFFER = 1024 * 8;
	private static final String USER_AGENT = Env.client + " " + Env.versionName;
	private static final String Accept_Encoding = "gzip, deflate";

	//下载者类型
	public static final int TYPE_AUTO = 0;
	public static final int TYPE_HAND = 1;

	/**
	 * Set by cancel() and checked after every written buffer and after every article;
	 * downloading() resets it to false when the pass ends.
	 */
	public static boolean cancel = false;
	/**
	 * True while a pass is in progress: start() sets it, and a failed list fetch or the end of
	 * downloading() clears it. It also keeps the network polling thread alive and makes clear()
	 * stop early.
	 */
	public static boolean switcher = false;
	
	public static NotificationManager downloadNotificationManager = null;
	public static Notification downloadNotification = null;
	
	public int offlineType = 0;
	
	/**
	 * Refreshed only by the constructor and dynamicCheckNetworkState(); staticCheckNetworkState()
	 * reads it, so its answer is only as fresh as the last poll.
	 */
	private int currentNetworkState = 0;
	/**
	 * Cleared when the write loop finds the network rule no longer met; the article loop then
	 * breaks and the final message reports a network change.
	 */
	private boolean currentDownloadState = true;
	
	private Context context = null;
	private Intent downloadContentIntent = null;
	private PendingIntent downloadPendingIntent = null;
	private List<OfflineZip> downloadList = null;
	private File downloadFile = null;
	private Thread unzipThread = null;
	private List<Long> unzipList = null;

	private int oldDownloadCount = 0;
	private int newDownloadCount = 0;
	private int failDownloadCount = 0;

	public OfflineDownload(Context context) {
		this.context = context.getApplicationContext();
		currentNetworkState = NetworkUtils.getNetworkState(this.context);

		downloadNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		downloadNotification = new Notification();
		downloadNotification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.offline_notification);

		downloadContentIntent = new Intent(context, OfflineActivity.class);
		downloadContentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		downloadPendingIntent = PendingIntent.getActivity(this.context, 0, downloadContentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		downloadNotification.icon = R.drawable.app_download;
		downloadNotification.contentIntent = downloadPendingIntent;
		downloadNotification.contentView.setProgressBar(R.id.offline_notification_progressbar, 100, 0, false);

		// The article list is fetched here, so constructing an instance does network work on the
		// calling thread.
		start();
	}

	public static void cancel(){
		cancel = true;
		// Id 0 is the same id notify() posts under, so this removes the progress notification.
		downloadNotificationManager.cancel(0);
	}

	public static void clearOfflineCache(){
		if(Env.offlineZip.exists() && Env.offlineZip.isDirectory()){
			FileUtils.deleteDirectory(Env.offlineZip, false);
		}
		if(Env.offlineUnZip.exists() && Env.offlineUnZip.isDirectory()){
			FileUtils.deleteDirectory(Env.offlineUnZip, false);
		}
	}
	
	/**
	 * Updates the shared notification unless a cancel is pending. A progress of 100 hides the
	 * progress block instead of filling the bar. For automatic runs only such final messages are
	 * posted, so intermediate progress stays silent unless the user asked for the download.
	 */
	public static void notify(String l1, String l2, int progress) {
		if (!cancel) {
			downloadNotification.contentView.setTextViewText(R.id.offline_notification_title, l1);
			downloadNotification.contentView.setTextViewText(R.id.offline_notification_progresstext, l2);
			if(progress != 100){ 
				downloadNotification.contentView.setProgressBar(R.id.offline_notification_progressbar, 100, progress, false);
			}else{
				downloadNotification.contentView.setViewVisibility(R.id.offline_notification_progressblock, View.GONE);
			}
			if(OfflineService.type != OfflineService.AUTO || progress == 100){
				downloadNotificationManager.notify(0, downloadNotification);
			}
		}
	}

	//清除失效的离线文章
	public void clear(){
		// Runs only when OfflineApiService.offlineApiException is false. Each directory name is
		// parsed as an article id and wrapped in a fresh OfflineZip for the lookup, so a match
		// depends on OfflineZip's equality. A non-numeric name throws NumberFormatException and
		// ends the thread.
		if(!OfflineApiService.offlineApiException){
			new Thread() {
				public void run() {
					for(File file : Env.offlineUnZip.listFiles()){
						if (switcher) break;
						OfflineZip zipArticle = new OfflineZip();
						zipArticle.setId(Long.valueOf(file.getName()));
						if (!downloadList.contains(zipArticle)) {
							FileUtils.delete(file);
						}
					}
				}
			}.start();
		}
	}

	// URL下载字节流文件至本地
	public long download(String urlStr, File saveFile, boolean isResume) throws Exception {
		// Starts at -1 so that a non-200 response, which skips the read loop, ends in the
		// exception below. A 200 response with an empty body is reset to 0 and returns normally.
		long totalRead = -1;
		long startByte = 0;
		if (!isResume && saveFile.exists() && saveFile.isFile()) {
			saveFile.delete();
		}
		if (isResume && saveFile.exists()) {
			FileInputStream is = null;
			try {
				is = new FileInputStream(saveFile);
				// For a local file this gives the bytes already saved. For example, a 4096-byte
				// partial file yields startByte 4096 and a RANGE header of bytes=4096-.
				startByte = is.available();
			} catch (IOException e) {
				throw e;
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}

		HttpGet httpGet = new HttpGet(urlStr);
		Logs.v("offline_dl", "urlStr = "+ urlStr);
		httpGet.addHeader("User-Agent", USER_AGENT);
		httpGet.addHeader("Accept-Encoding", Accept_Encoding);
		if (startByte > 0) {
			httpGet.addHeader("RANGE", "bytes=" + startByte + "-");
		}
		byte[] buf = new byte[BUFFER];
		int read;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpResponse response = HttpUtils.getHttpClient().execute(httpGet);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				is = response.getEntity().getContent();
				
				Header header = response.getFirstHeader("Content-Encoding");
				// The body is unwrapped only when the server answered with gzip; any other
				// encoding is written as received.
				if(header != null && header.getValue().equalsIgnoreCase("gzip")){
					is = new GZIPInputStream(is);
				}
				// Appends when resuming, so new bytes follow the saved prefix.
				fos = new FileOutputStream(saveFile, isResume);
				while ((read = is.read(buf)) > 0) {
					// The network rule is rechecked after every read of up to 8 KB, using the
					// state last stored by the polling thread, so a change stops the transfer
					// mid-file.
					currentDownloadState = staticCheckNetworkState();
					if (!currentDownloadState) {
						throw new Exception("Download interrupted: " + urlStr);
					}

					fos.write(buf, 0, read);
					//刷新写入文件
					fos.flush();
					totalRead += read;
					
					if (cancel) {
						throw new Exception("Download cancelled: " + urlStr);
					}
				}
				if (totalRead < 0) {
					totalRead = 0;
				}
			}
		}finally{
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		}
		if (totalRead < 0) {
			throw new Exception("Download file fail: " + urlStr);
		} else {
			return totalRead;
		}
	}

	public void downloading() {
		// An empty or missing list ends the pass at once, with a message only for manual runs.
		if (downloadList == null || downloadList.size() == 0) {
			if(OfflineService.type == OfflineService.HAND) {
				notify("离线下载", "获取离线文章列表失败.", 100);
			}
			switcher = false;
			return;
		}
		notify("离线下载(开始下载文章列表...)", "准备中", 0);
		oldDownloadCount = 0;
		newDownloadCount = 0;
		failDownloadCount = 0;

		// Polls every five seconds until downloading() clears switcher, refreshing
		// currentNetworkState for the write loop's checks.
		new Thread() {
			public void run() {
				while (switcher) {
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					dynamicCheckNetworkState();
				}
			}
		}.start();

		int size = downloadList.size();
		long pre = System.currentTimeMillis();
		notify("离线下载(0/" + size + ")", 0 + "%", 0);

		unzipList = new ArrayList<Long>();

		for (int i = 0; i < size; i++) {
			if ((!currentDownloadState)){
				break;
			}

			try {

				try {
					// Image failures are caught here so they never count against the article
					// itself.
					if(downloadList.get(i).getImage() != null){
						HttpUtils.downloadWithCache(downloadList.get(i).getImage(), 2, 1209600, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				downloadFile = new File(Env.offlineZip + File.separator + downloadList.get(i).getId() + ".zip");

				// An article whose unzipped meta.json already exists, or whose id is still queued
				// for unzipping, is counted as already present instead of being fetched again.
				File meta = new File(Env.offlineUnZip + File.separator + File.separator + downloadList.get(i).getId() + File.separator + "meta.json");
				if(meta.exists() || unzipList.contains(downloadList.get(i).getId())){
					oldDownloadCount++;
				}else{
					download(downloadList.get(i).getUrl(), downloadFile, false);
					unzipList.add(downloadList.get(i).getId());
					// A new unzip thread starts only when none is alive; a live one picks up the
					// id just added, because it loops until the queue is empty.
					if (!cancel && (unzipThread == null || !unzipThread.isAlive())) {
						unzipThread = new Thread() {
							public void run() {
								while (unzipList != null && unzipList.size() > 0) {
									try {
										// Always works on the head of the queue and removes it in
										// finally, so a zip that fails to extract is still deleted
										// and dropped rather than retried.
										ZipUtils.unZipFolder(Env.offlineZip + File.separator + unzipList.get(0)
												+ ".zip", Env.offlineUnZip + File.separator + File.separator + unzipList.get(0));
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										try {
											File _file = new File(Env.offlineZip + File.separator + unzipList.get(0) + ".zip");
											if (_file != null && _file.exists()) {
												_file.delete();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										unzipList.remove(unzipList.get(0));
									}
								}
							}
						};
						unzipThread.start();
					}
					newDownloadCount++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				failDownloadCount++;
				// Example: a failure at i=3 of 35 shows "3/35" and 3*100/35 = 8%.
				notify("离线下载(" + i + "/" + size + ")", "" + i * 100 / size + "%", 100 * i / size);
			}
			if (!cancel) {
				// Progress is posted only when the clock has moved past the last post; a pending
				// cancel ends the loop instead.
				if(System.currentTimeMillis() - pre > 8){
					notify("离线下载(" + i + "/" + size + ")", "" + i * 100 / size + "%", 100 * i / size);
					pre = System.currentTimeMillis();
				}
			} else {
				break;
			}
		}

		if (!cancel) {
			if (!currentDownloadState) {
				//网络设置
				if(OfflineService.type == OfflineService.HAND){
					notify("离线下载", "网络设置更改,离线文章下载失败.", 100);
				}
			} else {
				//离线下载结果提示
				if(newDownloadCount > 0) {
					notify("离线下载", "离线下载成功,更新了" + newDownloadCount + "篇文章.", 100);
				}else{
					if(OfflineService.type == OfflineService.HAND){
						notify("离线下载", "离线下载文章已经是最新.", 100);
					}
				}
			}
		}

		// Reset here so a later start can run; clear() then removes unzipped articles that are no
		// longer listed.
		switcher = false;
		cancel = false;
		
		clear();
	}

	//动态检测网络状态
	public boolean dynamicCheckNetworkState() {
		// Re-reads the network state before applying the same rule as staticCheckNetworkState().
		currentNetworkState = NetworkUtils.getNetworkState(context);

		PconlineSetting.findNetworkStatus();

		return staticCheckNetworkState();
	}

	public void start() {
		switcher = true;

		notify("离线下载(正在获取文章列表...)", "准备中", 0);

		downloadList = new ArrayList<OfflineZip>();

		try {
			List<Long> cids = OfflineApiService.getChannels();
			for (Long cid : cids) {
				List<OfflineZip> list = OfflineApiService.getArticleList(cid);
				if (list != null && list.size() > 0) {
					downloadList.addAll(list);
				}
			}
			
			//列表不足35项时用首项补足
			while(downloadList.size()>0 && downloadList.size()<35 ){
				// Example: 20 listed articles gain 15 more references to the first one, making 35.
				// An empty list stays empty, and downloading() then stops early.
				downloadList.add(downloadList.get(0));
			}
			
		} catch (Exception e) {
			// Any failure clears switcher but keeps whatever downloadList already holds.
			notify("离线下载", "获取离线文章列表失败", 100);
			e.printStackTrace();
			switcher = false;
		}
	}

	// 静态检测网络状态
	public boolean staticCheckNetworkState() {
		// Automatic runs pass only when the setting is "wifi" and the stored state is 1;
		// "close_offline" or any other setting gives false. Manual runs pass for any nonzero
		// state.
		boolean state = false;
		
		if(offlineType == TYPE_AUTO){
			if("close_offline".equals(Env.OFFLINE_SETTING)){
				state = false;
			}else if("wifi".equals(Env.OFFLINE_SETTING)){
				if(currentNetworkState == 1){
					state = true;
				}else{
					state = false;
				}
			}
		}else if(offlineType == TYPE_HAND){
			if(currentNetworkState != 0){
				state = true;
			}
		}
		
		return state;
	}
}
