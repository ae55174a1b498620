package cn.com.fentara.android.common.utils;

import android.content.Context;

public class DisplayUtils {

    /** Density-independent pixels to pixels, rounded. */
    public static int convertDIP2PX(Context context, float dip) {
        // Adding 0.5 before truncating rounds half up for positive values. Example: 11 dip at
        // density 1.5 gives 16.5 + 0.5, so 17.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Pixels to density-independent pixels, rounded. */
    public static int convertPX2DIP(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
