/*
 * Applies skin files stored in the app's private "skin" directory to views: background images,
 * ImageView source images, and title text settings read from a JSON file. Each method builds the
 * path from that directory, does nothing when the file is absent, and otherwise changes the view
 * directly. Images are decoded as 240 dpi bitmaps and then scaled to the display density through
 * BitmapDrawable.
 */
package cn.com.fentara.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinUtils {
    /**
     * 设置<b>背景图片</b>,如果该图片不存在,则什么也不做
     * @param skinFile 换肤文件名字
     * @param view 需要设置背景的容器
     */
    public static void setSkin(Context context, View view, String  skinFile){
        // getDir creates the directory when missing, so the path is always well formed; the exists
        // check below skips the work when no skin file is there.
        String skinDir = context.getDir("skin", Context.MODE_PRIVATE).getAbsoluteFile()
                + File.separator;
        String imgStr = skinDir + skinFile;

        File file = new File(imgStr);
        if(file.exists()){
            // Only these widget types and their subclasses get a background; any other view is
            // left unchanged even when the file exists.
            boolean isBg = (view instanceof LinearLayout || view instanceof FrameLayout
                    || view instanceof RelativeLayout || view instanceof TableLayout
                    || view instanceof AbsoluteLayout || view instanceof TextView
                    || view instanceof TabWidget || view instanceof ImageView) ? true : false;
            if(isBg){
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Marks the bitmap as 240 dpi so setTargetDensity scales it: on a 160 dpi screen a
                // 240 px wide image draws 160 px wide.
                op.inDensity = 240;
                Bitmap bmp = BitmapFactory.decodeFile(imgStr, op);
                BitmapDrawable bd = new BitmapDrawable(bmp);
                bd.setTargetDensity(context.getApplicationContext()
                        .getResources().getDisplayMetrics());  // 分辨率
                view.setBackgroundDrawable(bd);
            }
        }
    }
    /**
     * 设置src图标(只限ImageView)
     * @param view
     */
    public static void setSkin4Src(Context context, View view, String imgName) {
        String skinDir = context.getDir("skin", Context.MODE_PRIVATE)
                .getAbsoluteFile() + File.separator;
        String imgStr = skinDir + imgName;

        File file = new File(imgStr);
        if (file.exists()) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inDensity = 240;
            Bitmap bmp = BitmapFactory.decodeFile(imgStr, op);
            BitmapDrawable bd = new BitmapDrawable(bmp);
            bd.setTargetDensity(context.getApplicationContext().getResources()
                    .getDisplayMetrics()); // 分辨率

            // Views that aren't ImageViews are left unchanged.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(bd);
            }
        }
    }
    /**
     * 按换肤配置文件设置标题的文字、颜色和字号
     */
    public static void setTitle(Context context, View view) {
        String skinDir = context.getDir("skin", Context.MODE_PRIVATE)
                .getAbsoluteFile() + File.separator;
        String imgStr = skinDir + "Launcher_Json.json";

        File file = new File(imgStr);
        if (file.exists()) {
            try {
                // Read as GBK text; lines are joined without separators before parsing, so line
                // breaks between JSON tokens don't matter.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file), "GBK"));
                String line = "";
                String value = "";
                while ((line = in.readLine()) != null) {
                    value += line;
                }
                if(!"".equals(value) && value != null){
                    JSONObject result = new JSONObject(value);
                    // The settings apply only to a TextView; any other view is left as it is.
                    if(view instanceof TextView){
                        TextView textv = (TextView)view;
                        // Expected keys: title string, color as an [r, g, b] array of 0 to 255
                        // ints, size in scaled pixels; an absent title or a size of 0 is skipped.
                        String title = result.optString("title");
                        JSONArray color = result.optJSONArray("color");
                        Integer size = result.optInt("size");
                        if(!"".equals(title) && title != null){
                            textv.setText(title);
                        }
                        if(color != null){
                            // A color array with fewer than three entries throws JSONException
                            // here, caught below, after the title has already been set.
                            textv.setTextColor(Color.rgb(color.getInt(0),
                                    color.getInt(1), color.getInt(2)));
                        }
                        if(size != null && size != 0){
                            textv.setTextSize(size);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }  catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
