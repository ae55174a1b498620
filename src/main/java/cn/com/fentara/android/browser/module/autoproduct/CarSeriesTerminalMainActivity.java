/*
 * Hosts a car-series detail screen as an ActivityGroup. onCreate reads the series id, name and
 * photo from the launching intent, checks the database for whether that series is already a
 * favorite, wires the favorite button, and then builds a row of five equal-width tab labels.
 * Clicking a label highlights it and starts a child activity through the LocalActivityManager,
 * whose window decor view replaces whatever is in the shared FrameLayout. Every child receives the
 * series id as the "carSerialId" extra. The favorite toggle depends on the static
 * favouriteListener, assigned elsewhere, to supply the record that is stored or deleted.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.AutoFavoriteDBHelper;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class CarSeriesTerminalMainActivity extends ActivityGroup {
    private LocalActivityManager localActivityManager = null;
    private FrameLayout containerView = null;
    private Intent containerIntent = null;
    private LinearLayout naviLayout;
    private ImageView favourite;
    private TextView title;
    private FrameLayout favouriteLayout;
    /**
     * Cached database state of the current favorite record; it is re-read after every toggle
     * rather than flipped locally.
     */
    private boolean favoriteStatus;

    private String carSerialId; //车系id
    private String carName;
    private String photo;
    private AutoFavorite autoFavorite;
    private List<String> lists = null;
    private List<TextView> tvs = null;
    private DisplayMetrics dm;

    /**
     * Static, so it is shared by all instances; while it is null, taps on the favorite button do
     * nothing.
     */
    public static CarSeriesSummaryListActivity.FavouriteListener favouriteListener;

    /**
     * Builds the favorite record with type 2 from the intent extras; onCreate uses it only for the
     * initial favorite lookup.
     */
    private AutoFavorite initAttribute(String carSerialId, String carName, String photo) {
        AutoFavorite autoFavorite = new AutoFavorite();
        autoFavorite.setId(carSerialId);
        autoFavorite.setTittle(carName);
        autoFavorite.setImageUrl(photo);
        autoFavorite.setType(2);
        return autoFavorite;
    }

    /**
     * Must run after onCreate has found naviLayout and containerView, which is why it is called
     * last there.
     */
    private void initLayout() {
        tvs = new ArrayList<TextView>();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;


        List<String> list = initNaviData();

        // Integer division gives every tab the same width, e.g. 1080 px / 5 = 216 px; with 1082 px
        // each tab still gets 216 and 2 px stay unused.
        int itemWidth = widthPixels / list.size();

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
                TextView title = new TextView(this);
                // The tag is the tab's position, which MyClickListener switches on to pick the
                // child activity.
                title.setTag(i);
                title.setText(list.get(i));
                title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.title_text_size));
                title.setTextColor(Color.rgb(84, 84, 84));
                title.setOnClickListener(new MyClickListener());
                naviLayout.addView(title, params);
                tvs.add(title);
            }
        }
        // The initial state mirrors a click on tab 0: the first label is highlighted and the
        // summary activity is loaded.
        setTextViewBackground(tvs.get(0));
        setContainerView("summary", CarSeriesSummaryListActivity.class);

    }

    /**
     * Label order must stay in step with the cases 0 to 4 in MyClickListener; reordering only this
     * list would attach labels to the wrong activities.
     */
    private List<String> initNaviData() {
        lists = new ArrayList<String>();
        lists.add("概述");
        lists.add("经销商");
        lists.add("行情");
        lists.add("资讯");
        lists.add("口碑");
        return lists;
    }

    /**
     * 设置文字的背景图片
     */
    private void setTextViewBackground(TextView tv) {
        // Gives the chosen label the "down" drawable; resource 0 clears the background of every
        // other label, so exactly one stays highlighted.
        if (tv != null && tvs != null && !tvs.isEmpty()) {
            tv.setBackgroundResource(R.drawable.product_detail_channel_down);
            for (int i = 0; i < tvs.size(); i++) {
                TextView textView = tvs.get(i);
                if (!textView.equals(tv)) {
                    textView.setBackgroundResource(0);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            setTextViewBackground(tv);
            // Tags outside 0..4 only change the highlight and leave the current child activity in
            // place.
            switch ((Integer) v.getTag()) {

                case 0:
                    setContainerView("summary", CarSeriesSummaryListActivity.class);
                    break;

                case 1:
                    setContainerView("distributor", CarDistributorActivity.class);
                    break;

                case 2:
                    setContainerView("quotation", CarQuotationActicleActivity.class);
                    break;

                case 3:
                    setContainerView("article", CarSerialInfoActivity.class);
                    break;

                case 4:
                    setContainerView("koubei", CarSeriesKouBeiActivity.class);
                    break;

            }
        }
    }

    /***
     * 初始化页面内容
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.car_series_terminal_main_activity);
        AlarmPushService.onNotificationClick(CarSeriesTerminalMainActivity.this);
        localActivityManager = getLocalActivityManager();
        containerView = (FrameLayout) this.findViewById(R.id.tab_contentview);
        naviLayout = (LinearLayout) this.findViewById(R.id.car_series_terminal_navicontent_layout);
        title = (TextView) this.findViewById(R.id.car_series_terminal_tilte);
        favouriteLayout = (FrameLayout) this.findViewById(R.id.car_series_favolite_button);
        favourite = (ImageView) this.findViewById(R.id.car_series_favolite_selected);

        BaseActivity.SetAutoShowViewGone(favouriteLayout);

        FrameLayout favouriteBg = (FrameLayout) findViewById(R.id.car_series_terminal_banner_background);
        SkinUtils.setSkin(getApplicationContext(), favouriteBg, "app_banner_background.png");

        ImageView bgImageView = (ImageView) findViewById(R.id.car_series_favolite_bg);
        SkinUtils.setSkin4Src(getApplicationContext(), bgImageView, "app_button_background.png");

        Bundle bun = getIntent().getExtras();
        carName = bun.getString("carName");
        carSerialId = bun.getString("id");
        // For appID 9 the id extra carries a query string. For example, "123?name=Foo%20Bar"
        // yields id "123" and name "Foo Bar". If there is no "?", the id is kept whole and the
        // name keeps its extra value, because the index error is caught.
        if (Env.appID == 9) {
            try {
                String[] temps = carSerialId.split("\\?");
                carSerialId = temps[0];
                carName = URLDecoder.decode(temps[1].split("=")[1],"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        photo = bun.getString("photo");
        autoFavorite = initAttribute(carSerialId, carName, photo);


        // The initial button image reflects whether the record built from the extras already
        // exists in the database.
        favoriteStatus = AutoFavoriteDBHelper.checkAutoFavorite(autoFavorite);
        if (favoriteStatus) {
            favourite.setImageResource(R.drawable.car_favorite_selected);
        } else {
            favourite.setImageResource(R.drawable.car_favorite_unselected);
        }

        favouriteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (favouriteListener != null) {
                    // The record returned by the listener replaces the one built from the extras,
                    // so later toggles act on the listener's data.
                    autoFavorite = favouriteListener.favourite();
                    if (!favoriteStatus) {
                        AutoFavoriteDBHelper.addAutoFavorite(autoFavorite);
                        favourite.setImageResource(R.drawable.car_favorite_selected);
                        // The analytics event is sent only on add, carrying the record's title.
                        Mofang.onEvent(CarSeriesTerminalMainActivity.this, "车系收藏统计", autoFavorite.getTittle());
                    } else {
                        AutoFavoriteDBHelper.deleteAutoFavorite(autoFavorite);
                        favourite.setImageResource(R.drawable.car_favorite_unselected);
                    }
                    // Reading the state back from the database keeps the button state tied to what
                    // was actually stored.
                    favoriteStatus = AutoFavoriteDBHelper.checkAutoFavorite(autoFavorite);
                }
            }
        });
        // A null or empty name leaves the title text from the layout unchanged.
        if (carName != null && !"".equals(carName)) {
            title.setText(carName);
        }
        initLayout();
    }

    /**
     * Clears the container, starts the activity registered in the manager under the given id, and
     * attaches that activity's decor view as the container's only child.
     */
    public void setContainerView(String id, Class<?> clss) {
        containerView.removeAllViews();
        containerIntent = new Intent(this, clss);
        containerView.setFocusable(true);
        containerView.requestFocusFromTouch();
        containerIntent.putExtra("carSerialId", carSerialId);
        Window window = localActivityManager.startActivity(id, containerIntent);
        containerView.addView(window.getDecorView());
    }

}
