/*
 * Loads app resources: a bitmap decoded at full size from the assets folder, and a drawable
 * resource id looked up by field name through reflection.
 */
package cn.com.fentara.android.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.fentara.android.browser.R;

import java.io.InputStream;
import java.lang.reflect.Field;

public class ResUtils {
    /**
     * 加载assert下的图片(不是尺寸)
     */
    public static Bitmap getAssertBitmap(Context context, String fileName) {
        // Returns null when the asset cannot be opened or decoded.
        Bitmap bitmap = null;
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * 加载drawable下的图片(尺寸一般很大,应该程序中转换下)
     * @param imageName 图片名字
     * @return id
     */
    public static int getResourceId(String imageName) {
        int id = -1;
        try {
            // Reads the static int field of R.drawable with the given name; a missing name leaves
            // the result at -1.
            Field field = R.drawable.class.getDeclaredField(imageName);
            id = field.getInt(R.drawable.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }
}
