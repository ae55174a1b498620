/*
 * Builds UI pieces: popup windows sized in DIP, a row of equal-width text tabs added to a parent
 * view, and the display width and height of an activity. ActivityGroupTabCreate styles each tab
 * TextView through setTextViewAttribute and then marks the first one selected through
 * setTextViewBackground. One shared click listener receives every tab, whose tag holds its index.
 */
package cn.com.fentara.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import java.util.List;

public class UIUtils {
    
    /**
     * One-method callback with no arguments or result.
     */
    public interface CommandInterface {
        public void action();
    }

    public static PopupWindow PopWindowCreate(Context context, int popViewId, int widthDIP,
            int heightDIP) {
        // Inflates without a parent, so layout params from the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(popViewId, null);
        return PopWindowCreate(context, view, widthDIP, heightDIP);
    }

    public static PopupWindow PopWindowCreate(Context context, View view, int widthDIP,
            int heightDIP) {
        int popWidth = DisplayUtils.convertDIP2PX(context, heightDIP);
        int popHeight = DisplayUtils.convertDIP2PX(context, widthDIP);

        PopupWindow popupWindow = new PopupWindow(view, popWidth, popHeight);
        return popupWindow;
    }

    /**
     * Throws NullPointerException for a null activity; otherwise returns the default display's
     * height in pixels.
     */
    public static int getWindowHeight(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("传进来的Activity参数为空");
        }
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public static int getWindowWidth(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("传进来的Activity参数为空");
        }
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static void ActivityGroupTabCreate(List<String> list, Activity activity, ViewGroup parent,
            View.OnClickListener actionListener) {
        if (list == null || activity == null || parent == null || actionListener == null) {
            throw new NullPointerException("参数为空");
        }
        
        if (!list.isEmpty()) {
            List<TextView> lstTextView = Collects.newArrayList();
    
            // The screen width is split evenly with integer division, e.g. 480 px over 7 tabs
            // gives 68 px each, leaving 4 px unused.
            int window_width = getWindowWidth(activity);
            int size = list.size();
            int tab_width = window_width / size;
    
            for (int i = 0; i < size; i++) {
                TextView tv = new TextView(activity);
    
                // getDimension returns pixels, which is why the text size is set with
                // COMPLEX_UNIT_PX.
                setTextViewAttribute(tv, i, list, activity.getResources().getDimension(
                        R.dimen.title_text_size), actionListener);
    
                ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(tab_width,
                        ViewGroup.LayoutParams.FILL_PARENT);
                parent.addView(tv, params);
                lstTextView.add(tv);
            }
    
            // The first tab starts selected.
            setTextViewBackground(lstTextView.get(0), lstTextView);
        }
    }

    private static void setTextViewAttribute(TextView tv, int i, List<String> listData,
            float textSize, View.OnClickListener actionListener) {
        // The tag holds the tab's index so the shared listener can tell which tab was clicked.
        tv.setTag(i);
        tv.setText(listData.get(i));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTextColor(Color.rgb(84, 84, 84));
        tv.setOnClickListener(actionListener);
    }

    /**
     * Gives the sender the selected background and clears every other tab's background with
     * resource 0; null or empty input does nothing.
     */
    private static void setTextViewBackground(TextView tvSender, List<TextView> lstTextView) {
        if (tvSender == null || lstTextView == null || lstTextView.isEmpty()) {
            return;
        }

        tvSender.setBackgroundResource(R.drawable.product_detail_channel_down);

        for (int i = 0; i < lstTextView.size(); i++) {
            TextView tv = lstTextView.get(i);
            if (!tv.equals(tvSender)) {
                tv.setBackgroundResource(0);
            }
        }
    }

}
