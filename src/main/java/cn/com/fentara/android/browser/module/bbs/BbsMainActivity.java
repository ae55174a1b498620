/*
 * Hosts the forum main screen as an ActivityGroup that embeds one of three child activities
 * (category, favorite or history) inside a container layout. onCreate makes sure Config is loaded,
 * applies the banner skin, binds the tab views and shows the category child first. Each tab's
 * click handler calls setContainerView to swap in its child, then updates the selection markers,
 * the tab text colors and the shared edit button. Back presses go to the application's exit
 * routine, and a full-screen ad is shown when the screen restarts.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

/**
 * 论坛主界面(切换分类、收藏、历史子界面)
 */
public class BbsMainActivity extends ActivityGroup {
    /**
     * Starts the embedded child activities under the string tags passed to setContainerView.
     */
    private LocalActivityManager localActivityManager = null;
    private LinearLayout containerView = null;    // 子界面的容器
    /**
     * Rebuilt on every tab switch.
     */
    private Intent containerIntent = null;        // 当前子界面Activity的Intent

    private FrameLayout categoryButton = null;    // 分类FrameLayout
    private FrameLayout hotButton = null;        // 收藏FrameLayout
    private FrameLayout historyButton = null;    // 历史FrameLayout
    private ImageView categoryImageView = null;    // 分类选中标记
    private ImageView hotImageView = null;        // 收藏选中标记
    private ImageView historyImageView = null;    // 历史选中标记

    private TextView categoryText = null;        // 分类文字
    private TextView hotText = null;            // 收藏文字
    private TextView historyText = null;        // 历史文字

    /**
     * Hidden on the category tab; the favorite and history handlers set its text before showing
     * it.
     */
    private Button bbsMainEditButton = null;    // 收藏的"编辑"/历史的"清空"按钮
    //背景
    private FrameLayout app_banner_background;

    /**
     * Exit is handed to the application object, together with this group's parent activity.
     */
    @Override
    public void onBackPressed() {
        ((FentaraBrowser) getApplication()).exit(BbsMainActivity.this.getParent());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config is filled from local data only when it holds no entries, so later lookups such as
        // getAdId("ad-reopen") have data.
        if (Config.getConfigSize() < 1) {
            Config.initWithoutNetwork(BbsMainActivity.this);
        }
        setContentView(R.layout.bbs_main_activity);
        app_banner_background = (FrameLayout)findViewById(R.id.app_banner_background);
        // Applies the skin image to the banner background.
        SkinUtils.setSkin(BbsMainActivity.this,app_banner_background,"app_banner_background.png");
        bbsMainEditButton = (Button)findViewById(R.id.bbs_main_edit);
        categoryButton = (FrameLayout)findViewById(R.id.bbs_main_category_btn);
        hotButton = (FrameLayout)findViewById(R.id.bbs_main_favorite_btn);
        historyButton = (FrameLayout)findViewById(R.id.bbs_main_history_btn);
        categoryImageView = (ImageView)findViewById(R.id.bbs_main_category_bg);
        hotImageView = (ImageView)findViewById(R.id.bbs_main_favorite_bg);
        historyImageView = (ImageView)findViewById(R.id.bbs_main_history_bg);
        categoryText = (TextView)findViewById(R.id.bbs_main_category_text);
        hotText = (TextView)findViewById(R.id.bbs_main_favorite_text);
        historyText = (TextView)findViewById(R.id.bbs_main_history_text);
        containerView = (LinearLayout)findViewById(R.id.bbs_main_container);
        localActivityManager = getLocalActivityManager();

        // The category tab is the initial tab, so the screen starts in the same state the category
        // click handler produces.
        bbsMainEditButton.setVisibility(View.GONE);
        setContainerView("category", BbsMainCategoryActivity.class);

        categoryButton.setOnClickListener(new View.OnClickListener() { // 分类
            public void onClick(View v) {
                // Only this handler sets the container background; switching to favorite or
                // history leaves whatever color was last set.
                containerView.setBackgroundColor(Color.rgb(206, 206, 206));
                setContainerView("category", BbsMainCategoryActivity.class);
                bbsMainEditButton.setVisibility(View.GONE);
                categoryImageView.setVisibility(View.VISIBLE);
                hotImageView.setVisibility(View.INVISIBLE);
                historyImageView.setVisibility(View.INVISIBLE);
                // The selected tab's text is near-black (2, 1, 0), and the other two tabs are gray
                // (85, 85, 85).
                categoryText.setTextColor(Color.argb(255, 2, 1, 0));
                hotText.setTextColor(Color.argb(255, 85, 85, 85));
                historyText.setTextColor(Color.argb(255, 85, 85, 85));
            }
        }); // 分类

        hotButton.setOnClickListener(new View.OnClickListener() { // 收藏
            public void onClick(View v) {
                // Favorites label the shared button "编辑"; no click listener for that button is set
                // on this screen.
                bbsMainEditButton.setText("编辑");
                setContainerView("favorite", BbsMainFavoriteActivity.class);
                bbsMainEditButton.setVisibility(View.VISIBLE);
                categoryImageView.setVisibility(View.INVISIBLE);
                hotImageView.setVisibility(View.VISIBLE);
                historyImageView.setVisibility(View.INVISIBLE);
                categoryText.setTextColor(Color.argb(255, 85, 85, 85));
                hotText.setTextColor(Color.argb(255, 2, 1, 0));
                historyText.setTextColor(Color.argb(255, 85, 85, 85));
            }
        }); // 收藏

        historyButton.setOnClickListener(new View.OnClickListener() { // 历史
            public void onClick(View v) {
                // History reuses the same button, relabeled "清空".
                bbsMainEditButton.setText("清空");
                setContainerView("history", BbsMainHistoryActivity.class);
                bbsMainEditButton.setVisibility(View.VISIBLE);
                categoryImageView.setVisibility(View.INVISIBLE);
                hotImageView.setVisibility(View.INVISIBLE);
                historyImageView.setVisibility(View.VISIBLE);
                categoryText.setTextColor(Color.argb(255, 85, 85, 85));
                hotText.setTextColor(Color.argb(255, 85, 85, 85));
                historyText.setTextColor(Color.argb(255, 2, 1, 0));
            }
        }); // 历史

    }

    /**
     * Runs when the screen returns from being stopped, not on first creation.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // The ad id is looked up in Config under the key "ad-reopen".
        AdUtils.showFullScreenAd(this, Config.getAdId("ad-reopen"), false);
    }

    /**
     * Replaces the container's content with the window of the child activity started for the given
     * tag and class.
     */
    public void setContainerView(String tag, Class<?> activityClass) {
        // Removes the previous child's view first, so only one child is shown at a time.
        containerView.removeAllViews();
        containerIntent = new Intent(BbsMainActivity.this, activityClass);
        // Focus is moved onto the container so touch input goes to the new child.
        containerView.setFocusable(true);
        containerView.requestFocusFromTouch();
        // startActivity returns the child's Window, and its decor view is what gets embedded.
        containerView.addView(localActivityManager.startActivity(tag, containerIntent).getDecorView());
    }
}
