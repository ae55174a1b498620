package cn.com.fentara.android.browser.module.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The cover-flow strip of the gallery home: a Gallery whose items overlap (negative spacing).
 */
public class GalleryFlow extends Gallery {

    public GalleryFlow(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
