/*
 * Base for list-row holders that show an image loaded from a URL. Subclasses map a URL to its
 * ImageView, and loadPhoto fetches the bitmap through a GalleryAsyncImageLoader. loadPhoto shows
 * the progress bar, then either sets a cached bitmap at once or puts the default thumbnail in
 * place. The loader callback later either swaps in the downloaded bitmap and hides the bar, or
 * restores the default when nothing arrived.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;

/**
 * ViewHolder的抽象父类
 * 代入context
 * 提供图片加载方法，并统一异常处理
 * 设置默认图片
 * 此类中定义了一些抽象方法供子类实现
 */
public abstract class BaseViewHolder {
    private Context context;
    
    public BaseViewHolder(Context context) {
        this.context = context;
    }
    
    /**
     * Called by loadPhoto straight away and again in the loader callback, both times keyed by URL.
     * An image that arrives late therefore goes to whichever view the implementation maps to that
     * URL. The immediate call needs a non-null view; the callback accepts null.
     */
    public abstract ImageView getImageView(String url); 
        
    public void loadPhoto(final String url, final BaseViewHolder holder, final ProgressBar progressBar, final GalleryAsyncImageLoader asyncImageLoader) {
        // Fails early, because both branches below change the bar's visibility.
        if (null == progressBar) {
            throw new IllegalArgumentException("请传入非空的ProgressBar对象");
        }
        progressBar.setVisibility(View.VISIBLE);
        // The same default drawable is used for the immediate placeholder and for a failed load.
        final Drawable drawable = context.getResources().getDrawable(R.drawable.app_thumb_default_80_60);
        Bitmap cacheBitmap = asyncImageLoader.loadBitmap(ImageListDisplayActivity.class, url, new GalleryAsyncImageLoader.ImageCallback() {
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                ImageView imageView = holder.getImageView(url);
                // On a null bitmap the bar stays visible and the default thumbnail is shown.
                if (imageView != null && bitmap == null) {
                    imageView.setImageDrawable(drawable);
                }
                else if (imageView != null && bitmap != null) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        
        // A bitmap returned at once came from the loader's cache, so the bar is hidden without
        // waiting for the callback.
        if (cacheBitmap != null) {
            progressBar.setVisibility(View.GONE);
            ImageView imageViewChild = holder.getImageView(url);
            imageViewChild.setImageBitmap(cacheBitmap);
        }
        else {
            ImageView imageViewChild = holder.getImageView(url);
            imageViewChild.setImageDrawable(drawable);
        }
    }
}
