/*
 * Extends ViewFlipper so that each size change, after the superclass has handled it, goes to one
 * optional listener with the new and old width and height. Setting another listener replaces the
 * current one, and null stops the callbacks.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ResizeViewFlipper extends ViewFlipper {

    private OnResizeListener mListener;

    public ResizeViewFlipper(Context context) {
        super(context);
    }

    public ResizeViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.OnResize(w, h, oldw, oldh);
        }
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.mListener = listener;
    }

    public interface OnResizeListener {
        public void OnResize(int w, int h, int oldw, int oldh);

    }
}
