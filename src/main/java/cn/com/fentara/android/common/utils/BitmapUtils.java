package cn.com.fentara.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /** The bitmap scaled to the size, or null for a null bitmap. */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Sizes below 1 become 1, since createScaledBitmap rejects 0 or less. The source bitmap is
        // left as it is.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** The drawable resource decoded and scaled to the size. */
    public static Bitmap getScaleBitmap(Context context, int resId, int width, int height) {
        // A resource that cannot be decoded gives null.
        return getScaleBitmap(BitmapFactory.decodeResource(context.getResources(), resId), width, height);
    }
}
