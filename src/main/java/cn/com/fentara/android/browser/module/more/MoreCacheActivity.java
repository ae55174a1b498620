/*
 * Clears all caches behind a spinner dialog and then closes itself. onCreate starts a worker
 * thread that clears the CacheUtils, CacheManager and offline download caches. The thread posts a
 * success or failure code to moreCacheHandler and then downloads the ad data again. Cancelling the
 * dialog clears the running flag so no result is posted, and the handler shows the result as a
 * toast and leaves the screen.
 */
package cn.com.fentara.android.browser.module.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.module.offline.OfflineDownload;
import cn.com.fentara.android.common.utils.CacheUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.framework.cache.CacheManager;

public class MoreCacheActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		running = true;
		moreCacheProgressDialog = new ProgressDialog(this);
		moreCacheProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		moreCacheProgressDialog.setTitle("请稍候");
		moreCacheProgressDialog.setMessage("正在清除缓存...");
		moreCacheProgressDialog.show();
		moreCacheProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				running = false;
				MoreCacheActivity.this.onBackPressed();
			}
		});
		moreCacheThread = new Thread() {
			public void run() {
				Message message = moreCacheHandler.obtainMessage();
				try {
					message.what = 1;
					// Gives this new thread a Looper, which Android requires before a Handler can
					// be created on a thread.
					Looper.prepare();
					CacheUtils.clearAllCache(getApplicationContext());
					CacheManager.clearAllCache();
					OfflineDownload.clearOfflineCache();

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the three clears turns the result into failure code 0.
					message.what = 0;
				}
				if(running){
					moreCacheHandler.sendMessage(message);
				}				
				// Runs whether the clear succeeded or failed and even after the dialog was
				// cancelled.
				try{
					// 重新缓存广告数据
					HttpUtils.downloadWithCache(Config.getInterface("intf-ad-cms"), 1, 3600, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		moreCacheThread.start();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}


	private Thread moreCacheThread = null;
	private ProgressDialog moreCacheProgressDialog = null;
	private boolean running = true;
	/**
	 * Built during construction on the main thread, so handleMessage runs there; cancel() also
	 * triggers the dialog's cancel listener set in onCreate.
	 */
	private Handler moreCacheHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			MoreCacheActivity.this.moreCacheProgressDialog.cancel();
			switch (message.what) {
			case 0:
				Toast.makeText(MoreCacheActivity.this, "清除缓存失败!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(MoreCacheActivity.this, "清除缓存成功!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			MoreCacheActivity.this.onBackPressed();
		}
	};
}
