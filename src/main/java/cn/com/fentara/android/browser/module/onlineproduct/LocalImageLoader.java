/*
 * Loads drawable resources on one background thread and hands each result to an ImageCallback on
 * the thread that called loadDrawable. The single shared instance keeps the application context
 * from the latest getInstance call, which the worker uses to resolve resources.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载本地图片
 * 
 */
public class LocalImageLoader {

	/**
	 * 加载线程数
	 */
	private static final int LOADING_THREADS = 1;
	private ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	private static final String TAG = LocalImageLoader.class.getSimpleName();
	public static Map<String, String> imageFileCache = new HashMap<String, String>();
	private static Context context;
	private static LocalImageLoader instance = null;

	/**
	 * 单例
	 * @param context
	 * 		获取资源文件用
	 * @return
	 */
	public static LocalImageLoader getInstance(Context context) {

		if (instance == null)
			instance = new LocalImageLoader();
		// Refreshed on every call; taking the application context means the static field never
		// references the caller's activity.
		LocalImageLoader.context = context.getApplicationContext();
		return instance;

	}

	/**
	 * 从资源文件中获取图片资源
	 * 
	 * @param resId
	 * 		资源地址
	 * @param context
	 * 		应用环境
	 * @return Drawable
	 */
	private Drawable loadImageByUrl(int resId, Context context) {
		return context.getResources().getDrawable(resId);
	}

	public void cancelAllTasks() {
		// 关闭当前所有任务
		threadPool.shutdownNow();
		// shutdownNow interrupts running loads and drops queued ones; the fresh pool lets
		// loadDrawable keep working afterwards.
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}

	/**
	 * 获取图片资源
	 * 
	 * @param imageId
	 *        资源地址
	 * @param imageView
	 * @param callback
	 * @return
	 */
	public Drawable loadDrawable(final int imageId,
			final ImageView imageView, final ImageCallback callback) {
		// Created on the calling thread, so handleMessage, and with it the callback, runs on that
		// thread's Looper; the method itself always returns null.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded(imageView, (Drawable) message.obj,
						imageId);
			}
		};
		threadPool.execute(new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageByUrl(imageId, context);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		});
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(ImageView imageView, Drawable imageDrawable,
				int imageId);
	}

}
