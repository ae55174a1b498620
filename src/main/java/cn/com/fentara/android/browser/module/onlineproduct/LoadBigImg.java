/*
 * Loads one large image into an ImageView by trying, in order, a weakly held Bitmap in the shared
 * SparseArray keyed by index, the bytes CacheManager holds for the URL, and finally a download
 * through AsynLoadImageUtils. All three paths decode with the same 500 by 300 bounds. A successful
 * download stores its Bitmap back under the same index, so the next call for that index can take
 * the memory path. The optional progress bar is shown on construction and hidden once a picture is
 * set; a failed download reveals an error TextView or shows a toast.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.ImageUtils;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 为显示大图的控件提供统一加载方法
 * 
 */
public class LoadBigImg {

	private static final int DEFAULT_BIG_IMG_WIDTH_IN_DIP = 500;
	private static final int DEFAULT_BIG_IMG_HEIGHT_IN_DIP = 300;
	private final SparseArray<WeakReference<Bitmap>> cachesBitmaps;
	private final Context context;
	private final ProgressBar progressBar;
	private DefaultDownLoadImgListener defaultListener;
	
	public LoadBigImg( Context context, SparseArray<WeakReference<Bitmap>> cachesBitmaps ){
		this( null, context , cachesBitmaps );
	}
	
	public LoadBigImg(ProgressBar progressBar, Context context,
			SparseArray<WeakReference<Bitmap>> cachesBitmaps) {
		this.progressBar = progressBar;
		// Made visible at once and only hidden by a successful load, so an undecodable cached
		// image leaves it showing.
		if (this.progressBar != null && !progressBar.isShown()) {
			progressBar.setVisibility(View.VISIBLE);
		}
		this.context = context;
		this.cachesBitmaps = cachesBitmaps;
	}

	private void loadFromCache(String url, ImageView img, byte[] bytes) {
		InputStream is = FileUtils.byteToInputSteram(bytes);
		if (is != null) {
			// Bitmaps decoded from the byte cache are not put into cachesBitmaps, so each call for
			// such an image decodes it again.
			Bitmap bitmap = ImageUtils.getBitmap(is,
					DEFAULT_BIG_IMG_WIDTH_IN_DIP,
					DEFAULT_BIG_IMG_HEIGHT_IN_DIP);
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	private void loadFromMem(int index, ImageView img, WeakReference<Bitmap> bitmap) {
		Bitmap b = bitmap.get();
		if (b != null) {
			img.setImageBitmap(b);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private void loadFromNet(int index, ImageView img, String url,
			TextView errorTxt, String toastMsg,
			AsynLoadImageUtils.DownloadImgListener listener) {
		// A caller-supplied listener wins; the default listener is used only when none is given.
		if (listener != null) {
			AsynLoadImageUtils.getInstance().loadAndFillBigImg(context, img,
					url, index, listener);
		} else {

			// The default listener is created once and then reused: later calls only move it to
			// the new view and URL, keeping the error view or toast text from its first creation.
			if (defaultListener != null) {
				defaultListener.setImageView(img);
				defaultListener.url = url;
			} else {
				if (errorTxt != null) {
					errorTxt.setVisibility(View.GONE);
					defaultListener = new DefaultDownLoadImgListener(img,
							progressBar, errorTxt, url);
				}
				// When both an error view and a toast text are given, this second construction
				// replaces the first, so only the toast is used. If neither is given and no
				// listener exists yet, null is passed on as the listener.
				if (toastMsg != null) {
					defaultListener = new DefaultDownLoadImgListener(img,
							progressBar, toastMsg, url);
				}
			}

			AsynLoadImageUtils.getInstance().loadAndFillBigImg(context, img,
					url, index, defaultListener);
		}

	}

	public void loadBitmap(int index, ImageView img, String url, TextView errorTxt) {
		loadBitmap(index, img, url, errorTxt, null, null);
	}
	
	
	public void loadBitmap(int index,ImageView img, String url, TextView errorTxt,
			String toastMsg, AsynLoadImageUtils.DownloadImgListener listener) {
		
		WeakReference<Bitmap> b = cachesBitmaps.get(index);
		// A present but cleared reference falls through to the byte cache and the network.
		if (b != null && b.get() != null) {
			loadFromMem(index,img, b);
		} else {
			byte[] bytes = CacheManager.getCache(url);
			if (bytes != null && bytes.length > 0) {
				loadFromCache(url, img, bytes);
			} else {
				loadFromNet(index,img, url, errorTxt, toastMsg, listener);
			}

		}

	}
	
	public void loadBitmap(int index,ImageView img, String url, AsynLoadImageUtils.DownloadImgListener listener ){
		loadBitmap(index,img, url, null , null , listener);
	}
	
	public void loadBitmap(int index,ImageView img, String url, String toastMsg) {
		loadBitmap(index,img, url, null, toastMsg, null);
	}

	public class DefaultDownLoadImgListener extends AsynLoadImageUtils.DownloadImgListener {
		private ImageView imageView;
		private final TextView errorTxt;
		private final String toastMsg;
		private String url;

		/**
		 * Each constructor fills exactly one of errorTxt and toastMsg; the progress bar that
		 * success hides is the enclosing loader's.
		 */
		public DefaultDownLoadImgListener(ImageView imageView,
				ProgressBar progressBar, TextView errorTxt, String url) {
			this.imageView = imageView;
			this.errorTxt = errorTxt;
			toastMsg = null;
			this.url = url;
		}

		public DefaultDownLoadImgListener(ImageView imageView,
				ProgressBar progressBar, String toastMsg, String url) {
			this.imageView = imageView;
			this.toastMsg = toastMsg;
			errorTxt = null;
			this.url = url;
		}

		@Override
		public void failure(Throwable e, String msg) {
			Logs.v("devuser", "onFail");
			if (errorTxt != null) {
				errorTxt.setVisibility(View.VISIBLE);
			}
			if (toastMsg != null) {
				SimpleToast.show(context, toastMsg, Toast.LENGTH_SHORT);
			}
		}

		public void setImageView(ImageView imageView) {
			this.imageView = null;
			this.imageView = imageView;
		}

		@Override
		public void success(int index, InputStream inputStream) {
			Logs.v("devuser", "onSuccess");
			Bitmap b = null;
			if (inputStream != null) {
				b = ImageUtils.getBitmap(inputStream,
						DEFAULT_BIG_IMG_WIDTH_IN_DIP,
						DEFAULT_BIG_IMG_HEIGHT_IN_DIP);
				if (b != null) {
					if (imageView != null) {
						// Applies the bitmap only while the view's tag still equals this URL, so a
						// view reused for another image is left alone.
						ImageView img = (ImageView) imageView.findViewWithTag(url);
						if (img != null) {
							img.setImageBitmap(b);
						}
					}
					// Stored even when no view matched, so a later loadBitmap with the same index
					// is served from memory while the Bitmap is still reachable.
					cachesBitmaps.put(index, new WeakReference<Bitmap>(b));
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					if (errorTxt != null) {
						errorTxt.setVisibility(View.GONE);
					}

				}
				// The stream is closed whether or not decoding produced a bitmap.
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
