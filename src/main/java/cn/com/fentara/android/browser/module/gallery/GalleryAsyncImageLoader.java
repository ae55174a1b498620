/*
 * Downloads images on a background thread and delivers the decoded bitmaps through callbacks on
 * the thread that created the loader. loadBitmap and loadWalterfallBitmap add a url-and-callback
 * entry to the static queue and notify this instance's worker. The worker takes the head entry,
 * fetches the file through HttpUtils.downloadWithCache, decodes it, stores a weak reference to the
 * bitmap and posts the entry to the handler, which calls the callback. Entries with no callback
 * are only downloaded to the file cache. The queue is static, so a worker can also take entries
 * added through another loader instance.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * An asynchronous image loader
 * 
 * Queued URLs are downloaded one by one on a background thread through the
 * cached HTTP helper, and the resulting bitmaps are handed to the callbacks
 * on the main thread.
 * 
 */
public class GalleryAsyncImageLoader {
		
	/**
	 * Receives the decoded bitmap, or null when download or decoding failed, together with the url
	 * it was requested for.
	 */
	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String string);
	}
	
	/**
	 * One queued request; the worker fills in bitmap before the entry is posted to the handler.
	 */
	class TempObject {
		ImageCallback imageCallback;
		String url;
		Bitmap bitmap;
		
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		public ImageCallback getImageCallback() {
			return imageCallback;
		}
		
		public String getUrl() {
			return url;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void setImageCallback(ImageCallback imageCallback) {
			this.imageCallback = imageCallback;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}

	}
	
	/**
	 * Maps each url to the absolute path of its downloaded file; both static download methods add
	 * to it after a successful download.
	 */
	public static HashMap<String, String> loadedPhoto = new HashMap<String, String>();
	/**
	 * Weak references let decoded bitmaps be reclaimed, so a key can still be present after its
	 * bitmap is gone; loadBitmap then queues the url again.
	 */
	public HashMap<String, WeakReference<Bitmap>> loadedPhotoFile = new HashMap<String, WeakReference<Bitmap>>();

	/**
	 * Static queue shared by all instances and touched from both the caller's thread and each
	 * loader's download thread, changed only while holding its own monitor.
	 */
	public static ArrayList<TempObject> tempObjects = new ArrayList<TempObject>();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the loader, so
	 * callbacks run there and not on the download thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			TempObject tempObject = (TempObject)msg.obj;
			tempObject.imageCallback.imageLoaded(tempObject.bitmap, tempObject.url);
		};
	};
	private TempObject tempObject;
	
	private Thread downloadThread = new Thread(){

		@Override
		public void run() {
			while (true) {
				if (tempObjects == null || tempObjects.isEmpty() || tempObjects.size() <= 0) {
					try {
						synchronized (this) {
							// Checked again under the monitor that loadBitmap notifies, so work queued
							// between the check above and this wait is not slept through.
							if (tempObjects.isEmpty()) {
								wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt while waiting ends the worker for good.
						return;
					}
					// Loops back so the queue is checked again after a wake-up.
					continue;
				}
				
				// The head entry is taken off the queue under its lock before it downloads.
				TempObject tempObject;
				synchronized (tempObjects) {
					// Another instance's worker shares this queue and can empty it between the
					// unlocked size check and this lock.
					if (tempObjects.isEmpty()) {
						continue;
					}
					tempObject = tempObjects.remove(0);
				}
				// A null callback means prefetch only: the file is cached but nothing is decoded
				// or posted.
				if(tempObject.imageCallback == null){
					GalleryAsyncImageLoader.loadImage_FromUrl(tempObject.url);
				}else{
					Bitmap bitmap = GalleryAsyncImageLoader.loadImageFromUrl(tempObject.getUrl());
					
					tempObject.setBitmap(bitmap);
					// The reference is stored even when decoding returned null, so a later
					// loadBitmap finds a null bitmap and downloads again.
					loadedPhotoFile.put(tempObject.getUrl(), new WeakReference<Bitmap>(bitmap));
					
					Message msg = handler.obtainMessage(0, tempObject);
		    		handler.sendMessage(msg);
				}
	    		
			}
		}			
	};
	
	public GalleryAsyncImageLoader() {
		super();
		// The worker starts in the constructor and runs until it is interrupted.
		downloadThread.start();
	}
	
	/**
	 * Returns null on any failure, because every exception is caught and printed. Files over
	 * 100*1024 = 102400 bytes are decoded with inSampleSize 2 and RGB_565, which halves width and
	 * height and uses 2 bytes per pixel. For example, a 150 KB file is downsampled, while an 80 KB
	 * file is decoded at full size with default options.
	 */
	public static Bitmap loadImageFromUrl(String src) {
		
		FileInputStream inStream = null;
		Bitmap bm = null;
		BitmapFactory.Options opts;
		File mImageFile;

		try {
			mImageFile = HttpUtils.downloadWithCache(src, 2, 1209600, false);
			
			if (mImageFile != null && mImageFile.exists()) {
				loadedPhoto.put(src, mImageFile.getAbsolutePath());
				inStream = new FileInputStream(mImageFile);
				if(mImageFile.length() > 100*1024){
					opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;

					opts.inSampleSize = 2;
					
					bm = BitmapFactory.decodeStream(new BufferedInputStream(inStream), null, opts);        	
				}else{
					bm = BitmapFactory.decodeStream(new BufferedInputStream(inStream));
				}		
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;	
	}
	  
	/**
	 * Only fills the file cache and the path map, without decoding.
	 */
	public static void loadImage_FromUrl(String url){
		
		File mImageFile;
	
		try {
			mImageFile = HttpUtils.downloadWithCache(url, 2, 1209600, false);
			if (mImageFile != null && mImageFile.exists()) {
				loadedPhoto.put(url, mImageFile.getAbsolutePath());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	  
	private Class<?> currentActivity ;
	/**
	 * Returns a bitmap at once only when a still-reachable decoded copy exists; otherwise it
	 * queues the request, returns null and reports through the callback later. Passing a different
	 * non-null activity class first drops all pending entries, so requests from a screen that is
	 * no longer shown do not delay the new one.
	 */
	public Bitmap loadBitmap(Class<?> activity, final String url, ImageCallback imageCallback){
		if (loadedPhotoFile.containsKey(url)) {
			WeakReference<Bitmap> rSoftRefrence = loadedPhotoFile.get(url);
			Bitmap bitmap = rSoftRefrence.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		if (activity!=null&&activity != currentActivity) {
			currentActivity = activity;
			// Removing by descending index drops every pending entry; one already taken by the
			// worker is no longer in the queue.
			synchronized (tempObjects) {
				for (int i = tempObjects.size() - 1; i >= 0; i--) {
				if (activity != null) 
					tempObjects.remove(i);
				}
			}
		}
		tempObject = new TempObject();
		tempObject.setUrl(url);
		tempObject.setImageCallback(imageCallback);
		
		synchronized (tempObjects) {
			tempObjects.add(tempObject);
		}
		
		// notify needs the thread's monitor; the worker waits on that same object, because this
		// inside the anonymous Thread is the thread itself.
		synchronized (downloadThread) {
			downloadThread.notify();
		}
		return null;
	}
	
	/**
	 * Unlike loadBitmap, this skips the bitmap cache check and never clears the queue.
	 */
	public Bitmap loadWalterfallBitmap(final String url, ImageCallback imageCallback) {
		tempObject = new TempObject();
		tempObject.setUrl(url);
		tempObject.setImageCallback(imageCallback);

		synchronized (tempObjects) {
			tempObjects.add(tempObject);
		}
		
		synchronized (downloadThread) {
			downloadThread.notify();
		}
		return null;
	}
	
}
