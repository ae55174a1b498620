/*
 * A Gallery that turns each fling into a one-item step and reacts to drags past either end.
 * onFling sends a left or right D-pad key so the selection moves by one item, then passes the
 * fling on with no horizontal velocity. onScroll reads static state in
 * ProductImageGalleryActivity, namely the image list, the current position and the two objects
 * shown at the ends.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 产品图片画廊
 * 快速滑动时每次只切换一张
 * 在第一张/最后一张继续向外滑动时给出提示
 */
public class HeaderGallery extends Gallery {
    
    public HeaderGallery(Context context) {
        super(context);
    }
    
    public HeaderGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HeaderGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2){
        // A finger moving right counts as scrolling left, toward earlier items; e.g. x going from
        // 100 to 250 returns true and so sends DPAD_LEFT.
        return e2.getX() > e1.getX();
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        if(isScrollingLeft(e1,e2)){
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // The key press moves the selection by exactly one item; no KeyEvent object is passed.
        onKeyDown(keyCode, null);
        // With the horizontal velocity set to zero, the fling cannot carry the gallery past the
        // item chosen by the key press.
        return super.onFling(e1, e2, 0, velocityY);
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Checked only when the shared list is non-empty. Dragging right at position 0 shows
        // first, and dragging left at the last index shows last; e.g. with 5 items, position 4 and
        // a leftward drag, last.show() runs. The scroll is still passed on either way.
        if (null != ProductImageGalleryActivity.productUrlData 
                && ProductImageGalleryActivity.productUrlData.size() > 0) {
            if (ProductImageGalleryActivity.currentPosition == 0 && e2.getX() > e1.getX()) {
                ProductImageGalleryActivity.first.show();
            } 
            else if (ProductImageGalleryActivity.currentPosition == (ProductImageGalleryActivity.productUrlData.size() - 1) 
                    && e2.getX() < e1.getX()) {
                ProductImageGalleryActivity.last.show();
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
