/*
 * Frees bitmap memory held through lists of weak references. clearBitmap walks a list, recycles
 * each bitmap that is still reachable and not already recycled, then empties the list;
 * GalleryImageConnectionMainActivity calls it on resume for WaterfallImageActivity's three bitmap
 * lists.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageViewManager {
	private static List<MyImageView> imageViewObjects = null;
	private ImageViewManager(){}
	private static ImageViewManager imageManager = null;
	private MyImageView myImageView; 
    public static ImageViewManager getInstance(){
    	return imageManager == null ? new ImageViewManager() : imageManager;
    }
    
    public static void updateImageViewState(){
    	
    }
    
    public static boolean checkImageViewState(MyImageView myImageView){
		return true;
	}
	
	public static void addImageView(MyImageView myImageView){
		
	}
	
	public static void controlCount(){
		
	}
	
	public static void clearBitmap(ArrayList<WeakReference<Bitmap>> bitmaps){
		// A null or empty list is left untouched; otherwise entries already collected are skipped,
		// and clear runs afterwards so no reference to a recycled bitmap stays in the list.
		if (bitmaps != null && !bitmaps.isEmpty()) {
			Bitmap bitmap = null;
			WeakReference<Bitmap> bitmapWeak = null;;
			int size = bitmaps.size();
			for(int i = 0; i < size; i++){
				bitmapWeak = bitmaps.get(i);
				if(bitmapWeak != null){
					bitmap = bitmapWeak.get();
					// 弱引用可能已被回收
					if(bitmap != null && !bitmap.isRecycled())
						bitmap.recycle();
				}
			}
			bitmaps.clear();
		}
	}
}
