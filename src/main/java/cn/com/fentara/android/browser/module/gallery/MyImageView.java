package cn.com.fentara.android.browser.module.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView of the galleries, as ImageViewManager keeps them.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
