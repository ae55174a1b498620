package cn.com.fentara.android.browser.module.information;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.model.PullScreenParam;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarCitySwitchActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad.ItemInfor;
import cn.com.fentara.android.browser.module.more.MoreFavoriteActivity;
import cn.com.fentara.android.browser.module.more.MoreSuggestionActivity;
import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.browser.module.offline.OfflineDownload;
import cn.com.fentara.android.browser.module.offline.OfflineService;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.browser.utils.GamesChannelUtils;
import cn.com.fentara.android.common.activity.PullScreenWebViewActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.ArticleHisDBHelper;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshBase.OnRefreshListener;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshListView;
import cn.com.fentara.android.common.ui.AdViewPop;
import cn.com.fentara.android.common.ui.PCGAdView;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.PreferencesUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.URIUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 资讯浏览页。用与展示资讯进行页面浏览
 * 
 */
public class InformationBrowserActivity extends BaseActivity {

    /**
     * Log tag, used here only for the verbose log of the focus list size after each parse.
     */
    private static final String TAG = InformationBrowserActivity.class.getSimpleName();

    /** 文章列表接口前缀 */
    private static String INFOR_INTER_PREFIX = null;

    /**
     * Seconds before the first automatic advance of the focus gallery; passed with
     * TimeUnit.SECONDS to scheduleAtFixedRate in executeAutoFling.
     */
    private static final int FOCUS_IMAGE_DELAY_SECONDS = 5;

    /**
     * Seconds between later automatic advances, so with the delay above a new image is selected
     * every 5 seconds once the carousel starts.
     */
    private static final int FOCUS_IMAGE_PERIOD_SECONDS = 5;

    /** 行情频道名称 */
    private static final String marketChannelName = "行情";

    /** 离开页面超过该秒数后刷新数据 */
    private final int levelRefreshTime = 10 * 60;

    /** 当前请求文章页码 */
    private int pageNo;

    /** 分页记录数 */
    private int pageSize;

    /** 默认城市名称：全国（汽车版为广州） */
    private static String wholeCountryName = "全国";

    /** 置顶文章数量 */
    private int topSize;

    /** 当前选中频道序号 */
    private int channelIndex;

    /**
     * Read from the launching intent's "refresh" extra, default true; it is the cache-bypass flag
     * used only by next-page requests in loadListItemAsy, while first-page loads take their own
     * argument.
     */
    private boolean refresh = false;

    /**
     * Inner layout of the list footer; made visible when a first page has been applied and hidden
     * when a page brings nothing new, a request fails or the channel changes.
     */
    private View footLayout;

    /**
     * Frame inside the list header that holds the focus gallery, its indicator row and the loading
     * bar.
     */
    private FrameLayout headerLayout;

    /**
     * Footer row inflated in addFooterView and added as a non-selectable list item.
     */
    private View footerView;

    /**
     * Header row holding the gallery; shown only while the first navigation channel is selected.
     */
    private View headerView;

    /**
     * Inflater from onCreate, shared by the header, footer, popup menu and more-list rows.
     */
    private LayoutInflater mInflater;

    /**
     * One navigation item per entry of naviChanneList, in the same order and ending with the
     * "more" item; rebuilt by each updateNaviView, and the index of an item is the channelIndex
     * passed to updateInforList.
     */
    private List<NavigationTextView> inforTitles;

    /**
     * Inner list of mPullRefreshListView; the gallery header occupies position 0, so article N
     * sits at list position N+1.
     */
    private ListView listView;

    /**
     * Plain list of moreChanneList shown through naviMoreAdapter when the "more" entry is chosen
     * and Env.appID is not 8.
     */
    private ListView moreListView;

    /**
     * Pull-to-refresh wrapper; its refresh gesture calls refreshLatestData and every load path
     * ends with onRefreshComplete.
     */
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Grouped channel list shown instead of moreListView when Env.appID is 8; filled from
     * gamesChannels by myMessageHandler.
     */
    private ExpandableListView expandablelistView;

    // 当前更多中频道名称
    private String naviMoreText;

    /**
     * Name of the first bar channel, set in updateNaviView; onResume looks it up when
     * Config.backFlag is 2.
     */
    private String firstNaviText; // 点击第一项，返回的 导航中文字
    /**
     * Column id whose reading history colours article titles; set to the first bar channel in
     * updateNaviView and to the clicked channel's id afterwards.
     */
    private String nowColumnId = "00";

    /**
     * Root layout; anchor for the popup menu and for the rich media ad view.
     */
    private LinearLayout mainLayout;

    /**
     * Menu tile that opens channel customisation; assigned in registerMenu.
     */
    private RelativeLayout customChannelMenu;

    /**
     * Row with the city button, visible only while the market channel is selected.
     */
    private LinearLayout marketChannelLayout = null;

    /**
     * Text is set by dispalyCity to the city name followed by the market channel name; a tap opens
     * the city picker via changeCity.
     */
    private Button marketChannelCityBtn = null; // 资讯导航 ‘行情’ 选择城市按钮

    /** 菜单按钮 */
    private ImageView menuNaviBtn;

    /** 二级导航Layout */
    private LinearLayout moreNaviListLayout;

    /** 二级导航自定义按钮 */
    private Button customBtn;

    /**
     * Refresh icon in the title bar; every navigation click hides it.
     */
    private ImageView refreshView = null;

    /**
     * Scroll container of the navigation bar; its scroll offset decides which arrows are shown.
     */
    private HorizontalScrollView scrollView;

    /**
     * Shown when the bar is scrolled away from its left edge.
     */
    private ImageView navileftImage;// 向左导航箭头

    /**
     * Shown when bar items extend past the visible width on the right.
     */
    private ImageView naviRightImage;// 向右导航箭头

    /** 资讯文章适配器 */
    private InforAdapter inforAdapter;

    /**
     * Looping gallery adapter; created in updateListView and attached to focusGallery by myHandler
     * the first time focus data arrive.
     */
    private ImageAdapter imageAdapter;

    /**
     * Adapter of moreListView; its count is set to moreChanneList's size before each display.
     */
    private NaviMoreAdapter naviMoreAdapter;

    /**
     * Focus-image gallery in the list header; the carousel and the indicator dots both follow its
     * selected position.
     */
    private Gallery focusGallery;

    /**
     * Row of indicator dots below the gallery.
     */
    private LinearLayout pointLayout;
    /**
     * One dot per focus item, rebuilt by addHeaderPointImage; dot i is highlighted when the
     * selected position modulo gallerySize equals i.
     */
    private List<ImageView> pointImageList = new ArrayList<ImageView>();

    /**
     * Channels whose display is not "nav" (or the game "more" set); updateMoreMarketUrl rewrites
     * their URLs.
     */
    private List<Channel> moreChanneList;

    /**
     * Channels shown in the bar, with a synthetic "more" channel appended last, which has a name
     * but no URL.
     */
    private List<Channel> naviChanneList;

    /**
     * Article rows; the same list is handed to InforAdapter, which shows as many rows as its count
     * allows. Cleared on the first page of a refresh load, appended on later pages.
     */
    private List<ItemInfor> articleList = new ArrayList<ItemInfor>();

    /**
     * Focus items from the response's "focus" key; set to null on each channel switch so an old
     * channel's images are not reused.
     */
    private List<ItemInfor> focusList;

    /**
     * List index derived in onScroll; equals the adapter count exactly when the footer row is on
     * screen.
     */
    private int lastItem;

    /**
     * True while more pages may exist; loadListItemAsy is only triggered from the scroll listener
     * while this is true.
     */
    private boolean footerViewIsVisible = true;

    /** 是否为刷新加载（需清空列表） */
    private boolean isRefreshLoadListData;

    /** 频道广告id */
    private String channelAdvert;

    /**
     * Base URL of the current channel without the page query; paging appends pageNo to it.
     */
    private String url;

    /** 渲染第一张焦点图 */
    private boolean displayDefaultGallery = false;

    /** 当前焦点图选中位置 */
    private int curPos;

    /**
     * Screen metrics read in onCreate; the width sizes gallery images, menu tiles and navigation
     * items.
     */
    private DisplayMetrics dm;

    /**
     * Number of focus items, used as the modulo divisor for gallery positions; it is set from the
     * same list as focusList whenever focus data are parsed.
     */
    private static int gallerySize;

    /**
     * Container of the navigation items; updateNaviView only appends to it, so it is emptied
     * before customisation screens open and the bar is rebuilt on return.
     */
    private LinearLayout layout;

    /**
     * Ids of articles already read in the current column, handed to the adapter to colour titles.
     */
    private List<String> lookArticleIds;

    /**
     * City chosen for the market channel: an entry of citylList, or a synthetic channel holding
     * only the default city name, which getMarketUrlByCity treats as the whole-country case.
     */
    private Channel selectCity;

    /**
     * City channels loaded in initCity; getSelectChannel searches it by name.
     */
    private List<Channel> citylList;
    /**
     * Channel whose id and advert are used for the market URL when the default city is selected.
     */
    private Channel marketChannel;

    /**
     * Channel id copied into each navigation item as it is built; getMarketUrlByCity also
     * overwrites it.
     */
    private String selectedChannelId; // 选中频道编号
    /** 选中城市区域编号 */
    private String arearId = "1";

    /** 开启``更多处理``为TRUE；默认为FALSE */
    private boolean isMoreItem = false;

    /**
     * 是否点的行情
     */
    private boolean isMarKetItem = false;

    /** 开启``行情处理``为TRUE；默认为FALSE */
    private boolean updateMarketUrl = false;

    /**
     * Menu tiles inside the popup, looked up in registerMenu and all wired to the shared listener.
     */
    private RelativeLayout searchMenu;

    private RelativeLayout favoriteMenu;

    private RelativeLayout settingMenu;

    private RelativeLayout refreshMenu;

    private LinearLayout menuTopLayout;

    private FrameLayout topMenuLayout;

    private RelativeLayout feedbackMenu;

    private RelativeLayout offineDownloadMenu;

    private PopupWindow mPopupWindow;

    /**
     * Text and icon pairs of the tiles, swapped to the highlighted look on touch down and back on
     * touch up.
     */
    private TextView refreshText;

    private TextView downloadText;

    private TextView searchText;

    private TextView favoriteText;

    private TextView channelText;

    private TextView settingText;

    private TextView feedbackText;

    private ImageView refreshImage;

    private ImageView downloadImage;

    private ImageView searchImage;

    private ImageView favoriteImage;

    private ImageView channelImage;

    private ImageView settingImage;

    private ImageView feedbackImage;

    /**
     * New-reply badge on the main screen; myHandler case 6 shows or hides it together with the
     * menu badge.
     */
    private ImageView feedbackTag;
    /**
     * Badge on the feedback tile inside the popup; cleared with the main badge when feedback
     * opens.
     */
    private ImageView menuFeedbackTag;

    /**
     * Grouped channels filled on a HandlerNaviMore thread and read by the expandable list's click
     * listeners.
     */
    private List<Channel> gamesChannels = null;

    /**
     * Makes myHandler attach the gallery adapter and start the carousel only on the first focus
     * message of this activity.
     */
    private boolean isFirst = true;

    /**
     * True while the first bar channel is selected; onResume shows the rich media ad only then.
     */
    private boolean isNewChannel = true;

    /** 信息页 标题 */
    private TextView information_top_title;

    // 自动播放焦点图
    ScheduledFuture<?> future;
    /**
     * Single-thread executor created in onCreate and shut down in onDestroy; future is the handle
     * of the current periodic carousel task, null when none runs.
     */
    ScheduledExecutorService timer;

    /**
     * Article id to item map used to skip items already present when pages overlap; cleared
     * together with articleList.
     */
    private Map<String, ItemInfor> articleMap = new HashMap<String, ItemInfor>();

    /**
     * Horizontal scroll offset of the bar read at the latest touch event.
     */
    private int scrollX;

    /**
     * Visible width of the bar: screen width minus both arrows with their margins.
     */
    private int scrollWidth;

    /**
     * Sum of all navigation item widths, compared with the screen and scroll width to toggle the
     * right arrow.
     */
    int tempWidth = 0;
    /**
     * Width of the item being laid out; a fifth of scrollWidth, widened for longer names.
     */
    private int navigationWidth;
    /**
     * Scroll target used when the "more" item is reselected in onResume, so that the bar scrolls
     * to its right end.
     */
    private int scrollRightDistance;

    /**
     * Ad container and banner view, created late by initAdView; null until then, which is why
     * onPause and onResume check them.
     */
    private LinearLayout adLayout = null;
    private PCGAdView pcgAdView = null;
    /** 富媒体广告 */
    private AdViewPop rich_meidia_ad = null;

    /**
     * 后台任务完成后，延时加载 ad数据
     */
    MainTabFrameActivity.BackgroundTaskDoneListener downListener = new MainTabFrameActivity.BackgroundTaskDoneListener() {

        // Called by MainTabFrameActivity once its background task finishes; the listener is
        // registered at the end of onCreate.
        @Override
        public void done() {
            // Creating the ad views here delays ad loading until the tab frame's background work
            // is done.
            initAdView();
        }
    };

    /**
     * Inserts the banner at index 0 of the ad layout and anchors the rich media ad on mainLayout,
     * so it needs updateListView to have set mainLayout first.
     */
    private void initAdView() {
        adLayout = (LinearLayout) findViewById(R.id.ad_img_layout);
        pcgAdView = new PCGAdView(this);
        adLayout.addView(pcgAdView, 0);
        rich_meidia_ad = new AdViewPop(this, mainLayout);
    }

    /**
     * 菜单项点击处理
     */
    private OnClickListener listener = new OnClickListener() {

        // Every branch falls through to the dismiss at the end, so the popup closes after any
        // tile.
        @Override
        public void onClick(View view) {
            // Dispatch by the tapped tile's id.
            switch (view.getId()) {
                case R.id.information_menu_child_refresh:// 刷新
                    // Refresh is ignored while the "more" entry is selected, since no article list
                    // is shown then.
                    if (!isMoreItem) {
                        updateDataAndShowRefView();
                    }
                    break;
                case R.id.information_menu_child_offine_download:// 离线下载

                    down();
                    break;
                case R.id.information_menu_child_custom_channel:// 自定义频道

                    Intent intent = new Intent();
                    // Env.appID 8 uses the game customisation screen; any other value uses the
                    // common one.
                    if (Env.appID == 8) {
                        intent.setClass(InformationBrowserActivity.this, GameCustomChannelActivity.class);
                    } else {
                        intent.setClass(InformationBrowserActivity.this, CustomChannelActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    // backFlag 1 means customisation was opened from the more list, 2 from the
                    // article list; onResume reads Config.backFlag with these values to reselect
                    // the "more" item or the first channel.
                    bundle.putInt("backFlag", (moreNaviListLayout.getVisibility() == View.VISIBLE) ? 1 : 2);// backFlag标识记录自定义频道是从哪个位置进入,回退时标识回到那个位置
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The bar will be rebuilt on return, and updateNaviView appends items, so the
                    // old ones are removed now.
                    layout.removeAllViews();
                    break;
                case R.id.information_menu_child_favorite:// 点击我的收藏进入收藏列表
                    intent = new Intent(InformationBrowserActivity.this, MoreFavoriteActivity.class);
                    startActivity(intent);
                    break;
                case R.id.information_menu_child_setting:// 进入设置界面

                    intent = new Intent(InformationBrowserActivity.this, PconlineSetting.class);
                    startActivity(intent);
                    break;
                case R.id.information_menu_child_search:// 进入搜索页

                    intent = new Intent(InformationBrowserActivity.this, InformationCategorySearchResultActivity.class);
                    startActivity(intent);
                    break;
                case R.id.information_menu_child_feedback: // 进入反馈页 需要取消旧版本的新反馈提示标识
                    intent = new Intent(InformationBrowserActivity.this, MoreSuggestionActivity.class);
                    // Hiding both badges before opening feedback clears the new-reply hint.
                    feedbackTag.setVisibility(View.GONE);
                    menuFeedbackTag.setVisibility(View.GONE);
                    startActivity(intent);
                    break;
                case R.id.information_menu_top_layout:// 点击顶部空白区域，关闭菜单

                    // Tapping the empty area above the tiles closes the menu.
                    mPopupWindow.dismiss();
                    break;
            }
            mPopupWindow.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The local config cache is loaded when empty, because the interface prefix below is read
        // from it.
        super.onCreate(savedInstanceState);

        if (Config.getConfigSize() < 1) { // 首先载入本地Config缓存
            Config.initWithoutNetwork(this);
        }

        setContentView(R.layout.information_browser_activity);

        // Channel list URLs are built as this prefix plus "/" plus the channel id.
        INFOR_INTER_PREFIX = Config.getInterface("intf-mrobot-article-list");

        // Default city name depends on Env.appID; dispalyCity sets it again each time it runs.
        if(Env.appID == 6) {
            wholeCountryName = "广州";
        } else {
            wholeCountryName = "全国";
        }

        expandablelistView = (ExpandableListView) findViewById(R.id.games_navi_more_listview);
        // Null removes the default group expand arrows.
        expandablelistView.setGroupIndicator(null);

        information_top_title = (TextView) findViewById(R.id.information_top_title);
        SkinUtils.setTitle(this, information_top_title);

        mInflater = getLayoutInflater();
        dm = new DisplayMetrics();
        // Screen metrics must exist before updateListView, which sizes gallery images, menu tiles
        // and bar items from them.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // true 表示加载网络数据；false表示加载 缓存
        refresh = getIntent().getBooleanExtra("refresh", true);
        // 设定皮肤
        RelativeLayout top_banner_layout = (RelativeLayout) findViewById(R.id.information_top_banner_layout);
        LinearLayout navi_layout = (LinearLayout) findViewById(R.id.information_navi_layout);
        ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        SkinUtils.setSkin(this, top_banner_layout, "app_banner_background.png");
        SkinUtils.setSkin(this, navi_layout, "information_navi_background.png");
        SkinUtils.setSkin4Src(this, appIcon, "app_icon.png");

        // executeAutoFling only runs from myHandler messages, which the main thread handles after
        // onCreate returns, so timer is assigned before it is first used.
        updateListView();
        timer = Executors.newSingleThreadScheduledExecutor();

        expandablelistView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child tap opens that child channel only when the group has children and the
                // child index is in range; returning false leaves default handling in place.
                if (gamesChannels.get(groupPosition).getChildChannels().size() > 0) {
                    if (groupPosition >= 0 && childPosition >= 0 && childPosition < gamesChannels.get(groupPosition).getChildChannels().size()) {
                        Channel channel = gamesChannels.get(groupPosition).getChildChannels().get(childPosition);
                        forwordActivity(channel);
                    }
                }
                return false;
            }
        });

        expandablelistView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long arg3) {
                // A group with no children opens its own channel; a group with children is left to
                // expand through default handling.
                if (gamesChannels.size() > 0) {
                    if (gamesChannels.get(groupPosition).getChildChannels() == null || gamesChannels.get(groupPosition).getChildChannels().size() <= 0) {
                        Channel channel = gamesChannels.get(groupPosition);
                        forwordActivity(channel);
                    }
                }
                return false;
            }
        });

        // Static hook; the last activity to register receives the background-done callback.
        MainTabFrameActivity.doneListener = downListener;

    }

    /**
     * 进入指定频道
     * 
     * @param channel
     *            频道
     */
    private void forwordActivity(Channel channel) {
        // Opens a single channel screen with its name, list URL, id and advert; id and advert go
        // through string concatenation, so a null value is passed as the text "null".
        Intent intent = new Intent();
        intent.setClass(InformationBrowserActivity.this, InformationMoreItemActivity.class);
        Bundle bundle = new Bundle();
        String channelUrl = INFOR_INTER_PREFIX + "/" + channel.getChannelId();
        bundle.putString("channelName", channel.getChannelName());
        bundle.putString("channelUrl", channelUrl);
        bundle.putString("channelId", channel.getChannelId() + "");
        bundle.putString("channelAdvert", channel.getChannelAdvert() + "");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Loads the grouped "more" channels off the main thread and reports through myMessageHandler:
     * what 0 when channels exist, 1 otherwise, and only 0 is acted on.
     */
    private class HandlerNaviMore extends Thread {
        @Override
        public void run() {
            Message message = myMessageHandler.obtainMessage();
            gamesChannels = new ArrayList<Channel>();
            gamesChannels = GamesChannelUtils.getNavAndEventChannel(getApplicationContext(), "more", 0);
            if (gamesChannels.size() > 0) {
                message.what = 0;
                myMessageHandler.sendMessage(message);
            } else {
                message.what = 1;
                myMessageHandler.sendMessage(message);
            }
        }
    }

    /** 执行自动播放任务 */
    private void executeAutoFling() {
        // Cancelling first keeps at most one periodic task; after a shutdown nothing is scheduled
        // and a rejected schedule is ignored.
        cancel(); // 停止之前的任务
        try {
            if (!timer.isShutdown()) {
                // 计时器未关闭时执行
                future = timer.scheduleAtFixedRate(imageTask, FOCUS_IMAGE_DELAY_SECONDS, FOCUS_IMAGE_PERIOD_SECONDS, TimeUnit.SECONDS);
            }
        } catch (RejectedExecutionException e) {
        }
    }

    /** 停止自动播放 */
    private void cancel() {
        if (future != null) {
            // Passing true interrupts a run in progress, for example during the task's 100 ms
            // sleep; the handle is cleared so the next start begins fresh.
            future.cancel(true);
            future = null;
        }
    }

    /** 自动播放计时器 */
    final ImageTaskForFocusGallery imageTask = new ImageTaskForFocusGallery();

    @Override
    protected void onDestroy() { // 销毁
        super.onDestroy();
        // Stops the carousel thread; later executeAutoFling calls see isShutdown and schedule
        // nothing.
        timer.shutdownNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 添加返回键关闭 弹出菜单 功能
        // Menu key toggles the popup; back toggles it only while it is showing. Other keys return
        // false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU || (mPopupWindow.isShowing() && keyCode == KeyEvent.KEYCODE_BACK)) {
            showOrHideMenuView();
            return true;
        }
        return false;
    }

    /** 显示点击菜单后的 浮动布局 */
    public void showOrHideMenuView() {
        // The popup is full-screen sized and shown at the bottom of mainLayout.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
        } else {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The carousel stops while the page is hidden; onResume restarts it once gallery data have
        // been loaded.
        cancel(); // 停止动画
        if(pcgAdView!=null){
            pcgAdView.onPause();
        }
        Mofang.onPause(this);
    }

    /**
     * 焦点图是否已加载
     */
    private volatile boolean alreadyDownImageForGallery = false;

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "资讯-文章列表");
        if(pcgAdView!=null){
            pcgAdView.onResume();
        }

        // The rich media ad is considered only while the first channel is selected and after
        // initAdView has created it.
        if(isNewChannel && rich_meidia_ad != null){
            showFMTAD();
        }
        // Config.backFlag is set elsewhere when returning from customisation; it is reset to 0
        // only after the target item is found, so a miss is retried on the next resume.
        switch (Config.backFlag) {
            case 1:
                // The channel set may have changed, so the bar is rebuilt before searching it.
                updateNaviView();
                NavigationTextView temp = getNavigationTextViewByText(naviMoreText);
                if (temp != null) {
                    setViewBg(temp);
                    scrollNavi(scrollRightDistance, 0, true);
                    // The "more" item has an empty URL, so updateInforList takes its more-list
                    // branch; scrolling by scrollRightDistance brings that item into view.
                    updateInforList(temp.getTitleUrl(), 10, false);
                    Config.backFlag = 0;
                }
                break;
            case 2:
                updateNaviView();
                NavigationTextView firstTemp = getNavigationTextViewByText(firstNaviText);
                if (firstTemp != null) {
                    setViewBg(firstTemp);
                    // Returning to the first channel scrolls the bar to its start, hides the city
                    // row and reloads index 0, which shows the gallery header.
                    scrollNavi(0, 0, false);
                    marketChannelLayout.setVisibility(View.GONE);
                    updateInforList(firstTemp.getTitleUrl(), 0, false);
                    Config.backFlag = 0;
                }
                break;
        }

        // 离线下载完成后，刷新第一个频道
        boolean offlineFlag = getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("finish", false);
        if (offlineFlag) {
            updateInforList(inforTitles.get(0).getTitleUrl(), 0, true);
            setViewBg(inforTitles.get(0));
        }

        /* 根据文章阅读历史 更新标题颜色 */
        updateTextTitleColor();
        // The carousel restarts only once focus images have been shown at least once.
        if (alreadyDownImageForGallery)
            executeAutoFling();

        // 离开页面超过10分钟，刷新最新数据
        SharedPreferences preferenceData = getSharedPreferences("mofang_data_analysis", Context.MODE_PRIVATE);
        preferenceData.edit();
        long userPause = preferenceData.getLong("user_pause_time", -1);
        long currentTime = System.currentTimeMillis();
        long free = currentTime - userPause;
        if (free > levelRefreshTime * 1000) {
            refreshLatestData();
        }
        // With the market channel selected the city may have changed elsewhere; for Env.appID 6
        // the stored city is applied again through updateSelectCity.
        if (isMarKetItem) {
            if (Env.appID == 6) { // 判断从更多页面回来，是否改变了城市
                updateSelectCity(getNewsCityName());
            } else {
                ChannelUtils.getCacheCity();
            }
        }
    }

    /**
     * 刷新当前选中频道的最新数据
     */
    private void refreshLatestData() {
        // Reloads the selected bar item bypassing the cache, re-highlights it and scrolls the list
        // to the top; with no selected item nothing happens. Its index is passed on, so the first
        // channel keeps its gallery header.
        NavigationTextView textView;
        for (int i = 0; i < inforTitles.size(); i++) {
            textView = inforTitles.get(i);
            if (textView.isSelected()) {
                setViewBg(textView);
                updateInforList(textView.getTitleUrl(), i, true);
                listView.setSelection(0);
                break;
            }
        }
    }

    /**
     * Back leaves the application through the application object, passing the parent activity.
     */
    @Override
    public void onBackPressed() {
        ((FentaraBrowser) getApplication()).exit(getParent());
    }

    /** 异步加载更多 */
    public void loadListItemAsy() {
        // Top articles are excluded from page arithmetic. Example: 23 rows with 3 top and 10 per
        // page gives 20, ceil(2.0)+1 = 3, so page 3 is requested if pageNo is below 3.
        int availdSize = inforAdapter.getCount() - topSize;// 加载下一页时，需要把置顶的数据去掉
        int loadPageNo = (int) Math.ceil((availdSize / (float) pageSize)) + 1;
        // pageNo only grows, so repeated scroll events do not request the same page twice. With
        // pageSize 0 the float division yields NaN or infinity and the cast leaves no page above
        // pageNo, so no request is sent.
        if (loadPageNo > pageNo) {
            pageNo = loadPageNo;
            // For Env.appID 6 market URLs already carry an areaId query, so the page number is
            // joined with "&" instead of "?".
            String loadMoreUrl = url + ((isMarKetItem && Env.appID == 6) ? "&" : "?") + "pageNo=" + pageNo;
            CacheParams cacheParam = new CacheParams(1, 3600, refresh);
            AsyncHttpClient.getHttpClientInstance().get(InformationBrowserActivity.this, loadMoreUrl, cacheParam, getInforMessageHandler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the city picker started in changeCity; the new city name comes from a
        // different source depending on Env.appID.
        if (resultCode == RESULT_OK) {
            String newCity = null;
            if (Env.appID == 6) {
                newCity = getNewsCityName();
            } else {
                newCity = ChannelUtils.getCacheCity();
            }
            updateSelectCity(newCity);
        }
    }

    /**
     * Decodes whatever stream HttpLoad returns for the URL; the call blocks on the read.
     */
    public Bitmap getBitmap(String url) {
        InputStream inputStream = HttpLoad.getInputStreamByUrl(url);
        return BitmapFactory.decodeStream(inputStream);
    }

    /** 焦点图初始位置：靠近最大整型值中点，且对应第一张焦点图 */
    private int initPosOfGall() {
        // Returns the next multiple of gallerySize above 1073741823, half of Integer.MAX_VALUE, so
        // the gallery can scroll far in both directions and starts on item 0. Example size 4:
        // 1073741823 % 4 = 3, plus 1 gives 1073741824; size 3: remainder 0, plus 3 gives
        // 1073741826.
        return 1073741823 + (gallerySize - 1073741823 % gallerySize);
    }

    /** 横向焦点图Gallery界面适配器 */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        int mGalleryItemBackground;

        private int count;

        /**
         * Last position seen by getItem, getItemId or getView (the mapped one in getView); exposed
         * through getPos.
         */
        private int position;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // 设置无限循环为最大整型值
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            this.position = position;
            return position;
        }

        @Override
        public long getItemId(int position) {
            this.position = position;
            return position;
        }

        public int getPos() {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view, which is always an ImageView since this adapter creates
            // nothing else.
            View viewSet = convertView;
            ImageView imageView;
            if (viewSet == null) {
                imageView = new ImageView(mContext);
                viewSet = imageView;
            } else {
                imageView = (ImageView) viewSet;
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Images fill the screen width at a 640:330 ratio; on a 1080 px screen the height is
            // 1080 * 330 / 640 = 556 after integer division.
            imageView.setLayoutParams(new Gallery.LayoutParams(dm.widthPixels, dm.widthPixels * 330 / 640));
            imageView.setAdjustViewBounds(false);

            // Until myHandler case 1 sets displayDefaultGallery, every position shows the
            // placeholder image.
            if (!displayDefaultGallery) { // 显示默认焦点图
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.app_thumb_default_640_330));
            } else {
                if(focusList!=null) {
                    int realPosition;
                    // Maps a negative position into range, for example -1 with 3 items gives (-1 +
                    // 3) % 3 = 2.
                    if (position < 0) {
                        realPosition = (position + focusList.size()) % focusList.size();
                    } else {
                        realPosition = position % focusList.size();
                    }

                    this.position = realPosition;
                    ItemInfor focusInlfor = focusList.get(realPosition);

                    // Impression counters fire on every bind of a focus image, not once per item.
                    if (focusInlfor.getViewCounter() != null) {
                        System.out.println("********"+focusInlfor.getViewCounter());
                        AdUtils.incCounterAsyn(focusInlfor.getViewCounter()); // 展示统计
                    }
                    AdUtils.incCounterAsyn(focusInlfor.getView3dCounter()); // 3D展示统计

                    String imageUrl = focusInlfor.getImage();
                    // The URL is stored as the view's tag before the asynchronous load starts.
                    imageView.setTag(imageUrl);

                    // The loading bar is shown for images other than the first and handed to the
                    // loader with the view.
                    if (realPosition != 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    AsynLoadImageUtils.getInstance().loadAndFillImg(mContext, imageView, imageUrl, true, progressBar);
                }else{
                    //默认焦点图
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.app_thumb_default_640_330));
                }
            }
            return viewSet;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /** 数据处理handler */
    private Handler myMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    GamesNaviMoreAdapter pAdapter = new GamesNaviMoreAdapter(InformationBrowserActivity.this, gamesChannels);
                    expandablelistView.setAdapter(pAdapter);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);

        }
    };

    /** 添加文章页脚 */
    public void addFooterView() {
        // The footer is added as non-selectable and its inner layout stays hidden until a first
        // page is applied.
        footerView = mInflater.inflate(R.layout.information_list_footer, null);
        footLayout = footerView.findViewById(R.id.footer_layout);
        listView.addFooterView(footerView, null, false);
        footLayout.setVisibility(View.GONE);
    }

    /**
     * 添加头部点信息 指示器
     * 
     * @param count
     */
    public void addHeaderPointImage(int count) {
        // Builds count empty dots with 4 px side and 8 px bottom padding; onItemSelected gives
        // them their images.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointLayout.removeAllViews();
        pointImageList.clear();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setPadding(4, 0, 4, 8);
            pointLayout.addView(imageView, params);
            pointImageList.add(imageView);
        }
    }

    /** 移除指示点 */
    public void removeHeaderPointImage() {
        // Empties pointImageList so onItemSelected has no dots to recolour until
        // addHeaderPointImage rebuilds them.
        for (ImageView iv : pointImageList) {
            headerLayout.removeView(iv);
        }
        pointImageList.clear();
    }

    private ProgressBar progressBar;

    /** 添加Header区域 Gallery图片播放 */
    public void addHeaderView() {
        // The gallery is preselected near the midpoint before any adapter is set, matching the
        // looping scheme.
        headerView = mInflater.inflate(R.layout.information_list_header, null);
        headerLayout = (FrameLayout) headerView.findViewById(R.id.show_picture_layout);
        focusGallery = (Gallery) headerView.findViewById(R.id.show_picture);
        focusGallery.setSelection(1073741823);
        pointLayout = (LinearLayout) headerView.findViewById(R.id.header_gallery_point_linearlayout); // 添加焦点图指示器
        focusGallery.setFadingEdgeLength(0);
        progressBar = (ProgressBar) headerView.findViewById(R.id.header_gallery_loadprogress);

        // The header is added before listView.setAdapter in updateListView, since older ListView
        // versions accept headers only before an adapter is set.
        listView.addHeaderView(headerView);
    }

    /** 使用新的适配器显示焦点图 */
    public void displayGallery() {
        // Attaches a fresh adapter, discarding the gallery's current one.
        focusGallery.setAdapter(new ImageAdapter(this));
    }

    /**
     * 更新列表内容
     * 
     * @param inforUrl
     *            文章或焦点图地址
     * @param curPage
     *            当前频道序号
     * @param refesh
     *            是否刷新数据
     */
    public void updateInforList(String inforUrl, int curPage, boolean refesh) {
        // Every switch restarts at page 1; channelIndex records which bar index is shown so
        // responses can toggle the gallery.
        pageNo = 1;// 重置当前页码
        channelIndex = curPage;// 当前选中频道标识

        // A non-empty URL means an article channel; the empty URL belongs to the "more" item.
        if (!"".equals(inforUrl)) {// 非更多导航
            moreNaviListLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            focusList = null;
            // Marks the next successful response as a first page so it replaces the list and
            // recounts pageSize and topSize from zero.
            isRefreshLoadListData = true;
            pageSize = 0;
            topSize = 0;
            // Only index 0 shows the gallery header, starting with the placeholder image until
            // focus data arrive.
            if (curPage == 0) {
                headerView.setVisibility(View.VISIBLE);
                focusGallery.setVisibility(View.VISIBLE);
                pointLayout.setVisibility(View.VISIBLE);
                imageAdapter.setCount(1);
                displayDefaultGallery = false;
            } else {
                headerView.setVisibility(View.GONE);
                focusGallery.setVisibility(View.GONE);
                pointLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            // Clears the dot list before a new channel's focus data can rebuild it.
            removeHeaderPointImage();
            this.url = inforUrl;

            String loadUrl = "";
            // Example: a market URL ending in "?areaId=1" becomes "...?areaId=1&pageNo=1" for
            // Env.appID 6; other URLs get "?pageNo=1".
            if (isMarKetItem) {
                if (Env.appID == 6) {
                    loadUrl = url + "&pageNo=" + pageNo;
                } else {
                    loadUrl = url + "?pageNo=" + pageNo;
                }
            } else {
                loadUrl = url + "?pageNo=" + pageNo;
            }
            // refesh decides whether the cache is bypassed for this first page.
            CacheParams cacheParam = new CacheParams(1, 3600, refesh);
            AsyncHttpClient.getHttpClientInstance().get(this, loadUrl, cacheParam, getInforMessageHandler);
        } else {
            moreNaviListLayout.setVisibility(View.VISIBLE);
            // Env.appID 8 loads grouped channels on a worker thread; other values show
            // moreChanneList directly.
            if (Env.appID == 8) {
                listView.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.GONE);
                moreListView.setVisibility(View.GONE);
                expandablelistView.setVisibility(View.VISIBLE);
                new HandlerNaviMore().start();
            } else {
                expandablelistView.setVisibility(View.GONE);
                listView.setVisibility(View.INVISIBLE);
                mPullRefreshListView.setVisibility(View.GONE);
                naviMoreAdapter.setCount(moreChanneList.size());
                moreListView.setAdapter(naviMoreAdapter);
            }
        }
    }

    /**
     * 列表handler
     * 
     * "isRefreshLoadListData" 用于表示 是否为刷新加载
     */
    private AsyncHttpResponseHandler getInforMessageHandler = new AsyncHttpResponseHandler() {

        // On failure the spinner stops and the footer hides, while footerViewIsVisible keeps its
        // value.
        public void onFailure(Throwable error, String content) {
            SimpleToast.showNetworkException(InformationBrowserActivity.this);
            mPullRefreshListView.onRefreshComplete();
            footLayout.setVisibility(View.GONE);
            if (channelIndex == 0) {
                focusGallery.setVisibility(View.VISIBLE);
            } else {
                focusGallery.setVisibility(View.GONE);
            }
        };

        public void onSuccess(String content) {
            boolean hasError = false;
            // Empty or blank content is treated as "no data" and handled in the final else branch.
            if (content != null && !content.trim().equals("")) {
                Map<String, List<ItemInfor>> map = null;
                try {
                    map = HttpLoad.getItemInforMap(content);
                } catch (JSONException e) {
                    hasError = true;
                    e.printStackTrace();
                }

                if (map != null) {
                    List<ItemInfor> articleListTemp = map.get("articleList");
                    // Clearing only on the first page of a refresh load lets later pages append.
                    if (isRefreshLoadListData) { // 刷新时清空
                        articleList.clear();
                        articleMap.clear();
                    }

                    // Items whose id is already in articleMap are skipped. Example: page 2
                    // repeating an id from page 1 adds nothing for it.
                    for (ItemInfor information : articleListTemp) {
                        //检查集合中是否存在文章，如果存在，则不再添加，不存在则添加
                        if(articleMap.get(information.getId()) == null) {
                            articleList.add(information);
                            articleMap.put(information.getId(), information);
                        }
                    }

                    // The focus list is replaced only when the response contains one; gallerySize
                    // follows it.
                    if (map.get("focus") != null) {
                        focusList = map.get("focus");
                        gallerySize = focusList.size();
                        Log.v(TAG, "" + gallerySize);
                    }
                } else {
                    hasError = true;
                }

                if (hasError) { // 出错提示
                    SimpleToast.showJsonException(InformationBrowserActivity.this);
                    mPullRefreshListView.onRefreshComplete();
                } else { // 正常返回，则更新
                    if (articleList != null && articleList.size() > 0) {
                        // Counts over the whole list, which at this point holds only the first
                        // page. Example: 3 top and 20 regular items give topSize 3 and pageSize 20
                        // for the next-page arithmetic.
                        if (isRefreshLoadListData) { // 清空之后重新添加
                            for (ItemInfor information : articleList) {
                                if (information.getType() == 0) {
                                    pageSize++; // 计算非置顶文章，每页显示的数量
                                } else {
                                    topSize++; // 计算置顶数量
                                }
                            }

                            // 非更多导航 重新加载数据
                            updateArtiInfo();
                            mPullRefreshListView.onRefreshComplete();
                        } else {
                            // A later page that added rows raises the adapter count; one that
                            // added nothing hides the footer and ends paging for this channel.
                            if (inforAdapter.getCount() < articleList.size()) {
                                inforAdapter.setCount(articleList.size());
                            } else {
                                footLayout.setVisibility(View.GONE);
                                footerViewIsVisible = false;
                            }
                            inforAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mPullRefreshListView.onRefreshComplete();
                    }

                    // New focus data select the first focus item near the midpoint; the first
                    // time, myHandler also attaches the adapter and starts the carousel.
                    if (focusList != null && focusList.size() > 0) {
                        curPos = initPosOfGall();
                        sendMsg();
                    }
                }

                // 更新焦点图状态
                if (channelIndex == 0) {
                    focusGallery.setVisibility(View.VISIBLE);
                } else {
                    focusGallery.setVisibility(View.GONE);
                }
            } else {
                // With no content paging stops; for the market channel the list returns to the top
                // and a toast reports no data for the city.
                mPullRefreshListView.onRefreshComplete();
                footLayout.setVisibility(View.GONE);
                footerViewIsVisible = false;
                if (isMarKetItem) {
                    listView.setSelection(0);
                    SimpleToast.show(InformationBrowserActivity.this, "抱歉，该城市暂无相关数据", Toast.LENGTH_SHORT);

                }
            }
        };
    };

    //--------------------------------资讯缓存读取处理--------------------------------------//
    /**
     * 资讯加载类
     * 
     * <h2>概要说明：</h2><br>
     * 主要用于资讯，本地载入
     * 
     * 
     */
    private class ArticleLoadLocalThread implements Runnable {

        /**
         * This runs on a worker thread: it reads the cached first page, then hands the UI changes
         * to myHandler. What 2 means a read error and what 5 means the cached articles were applied.
         */
        @Override
        public void run() {

            boolean hasError = false;
            try {
                readArticleLocalData();
            } catch (Exception e) {
                hasError = true;
                e.printStackTrace();
            }

            /*
             * 如果本地获取数据错误时，进行数据获取错误提示
             */
            if (hasError) {
                Message msgForMyHandler = new Message();
                msgForMyHandler.what = 2;
                myHandler.sendMessage(msgForMyHandler);
            } else {
                // The runnable posted by readArticleLocalData is queued on myHandler before this
                // message, so case 5 already sees the cached items in articleList.
                if (articleList != null) {
                    Message msgForMyHandler = new Message();
                    msgForMyHandler.what = 5;
                    msgForMyHandler.obj = articleList;
                    myHandler.sendMessage(msgForMyHandler);
                }
                // curPos is copied into the message by sendMsg, so the main thread receives the
                // value computed here.
                if (focusList != null && focusList.size() > 0) {
                    curPos = initPosOfGall();
                    sendMsg();
                }
            }
        }
    }

    /**
     * 通过url 读取本地缓存数据
     * 
     * @throws Exception
     * @throws JSONException
     */
    private void readArticleLocalData() throws Exception, JSONException {
        // Cache key is the first-page URL in the same "?pageNo=" form updateInforList uses for
        // non-market channels; expired entries are still returned.
        String articleLoadUrl = url + "?pageNo=" + pageNo;
        byte[] articleByte = CacheManager.getCacheIgnoreExpire(articleLoadUrl);
        // Nothing cached leaves the list untouched and run then reports success.
        if (articleByte != null) {
            String content = new String(articleByte);
            Map<String, List<ItemInfor>> map = null;
            try {
                map = HttpLoad.getItemInforMap(content);
            } catch (JSONException e) {
                // A parse failure returns quietly, so run sends its success message with the
                // current list.
                e.printStackTrace();
                return;
            }
            // Null entries are dropped before the list is handed over.
            final List<ItemInfor> cachedList = new ArrayList<ItemInfor>();
            if (map != null) {
                List<ItemInfor> articleListTemp = map.get("articleList");
                for (ItemInfor information : articleListTemp) {
                    if (information != null) {
                        cachedList.add(information);
                    }
                }
            }
            // The list shared with the adapter is changed on the main thread, not on this worker
            // thread.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    articleList.clear();
                    articleList.addAll(cachedList);
                }
            });

            // Focus data from the cache also set gallerySize so the thread can compute the start
            // position.
            if (map.get("focus") != null) {
                focusList = map.get("focus");
                gallerySize = focusList.size();
                Log.v(TAG, "" + gallerySize);
            }
        }
    }

    /**
     * 加载第一个栏目资讯数据
     */
    private void firstLoadData() {
        // Prepares the first channel like updateInforList with index 0, but reads the cached first
        // page on a worker thread instead of making a request.
        pageNo = 1;
        channelIndex = 0;
        moreNaviListLayout.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        focusList = null;
        pageSize = 0;
        topSize = 0;
        headerView.setVisibility(View.VISIBLE);
        focusGallery.setVisibility(View.VISIBLE);
        pointLayout.setVisibility(View.VISIBLE);
        imageAdapter.setCount(1);
        displayDefaultGallery = false;
        removeHeaderPointImage();
        // Relies on updateNaviView having built at least one bar item.
        this.url = inforTitles.get(0).getTitleUrl();
        new Thread(new ArticleLoadLocalThread()).start();
    }

    /** 设置加载第一页数据 */
    private void updateArtiInfo() {
        // Clearing the flag makes later responses append as further pages; the footer is shown so
        // scrolling to it loads more.
        isRefreshLoadListData = false;
        inforAdapter.setCount(articleList.size());
        inforAdapter.notifyDataSetChanged();
        footLayout.setVisibility(View.VISIBLE);
        footerViewIsVisible = true;
    }

    /** 根据阅读历史更新标题颜色 */
    private void updateTextTitleColor() {
        // Reloads read ids for the current column from the history database and redraws the
        // titles.
        lookArticleIds = ArticleHisDBHelper.getLookArticlesByColumn(nowColumnId);
        inforAdapter.setLookArticleIds(lookArticleIds);
        inforAdapter.notifyDataSetChanged();
    }

    /** 焦点图数据更新 handler */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mPullRefreshListView.onRefreshComplete();
                    updateArtiInfo();
                    break;
                case 1:
                    displayDefaultGallery = true;
                    if (focusList != null && focusList.size() > 0) {
                        // The first focus message attaches the looping adapter, marks images as
                        // loaded for onResume and starts the carousel.
                        if (isFirst) {
                            imageAdapter.setCount(focusList.size());
                            focusGallery.setAdapter(imageAdapter);
                            alreadyDownImageForGallery = true;
                            isFirst = false;
                            executeAutoFling();
                        }
                        // Each message moves the gallery to the position carried in the bundle and
                        // rebuilds the dots for the current focus list.
                        focusGallery.setSelection(msg.getData().getInt("pos"));
                        addHeaderPointImage(focusList.size());
                    }
                    break;
                case 2:
                    mPullRefreshListView.onRefreshComplete();
                    Toast.makeText(InformationBrowserActivity.this, getString(R.string.hit_network_failure), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(InformationBrowserActivity.this, getString(R.string.hit_prase_json_failure), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Same rule as paging in the response handler: grow the count if rows were
                    // added, otherwise hide the footer and stop paging.
                    if (inforAdapter.getCount() < articleList.size()) {
                        inforAdapter.setCount(articleList.size());
                    } else {
                        footLayout.setVisibility(View.GONE);
                        footerViewIsVisible = false;
                    }
                    inforAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    // Cached rows are shown only when the cache held any.
                    if (articleList.size() > 0) {
                        inforAdapter.setCount(articleList.size());
                        inforAdapter.notifyDataSetChanged();
                        footLayout.setVisibility(View.VISIBLE);
                        footerViewIsVisible = true;
                    }
                    break;
                case 6: // 反馈有新内容
                    // arg1 0 means no new replies; any other value shows both badges.
                    if (msg.arg1 == 0) {
                        feedbackTag.setVisibility(View.GONE);
                        menuFeedbackTag.setVisibility(View.GONE);
                    } else {
                        feedbackTag.setVisibility(View.VISIBLE);
                        menuFeedbackTag.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            if (channelIndex == 0) {
                focusGallery.setVisibility(View.VISIBLE);
            } else {
                focusGallery.setVisibility(View.GONE);
            }
        }
    };

    //----------------------------------新闻缓存读取方式处理完成-------------------------------------//
    /**
     * @description：发送数据加载消息
     * 
     */
    private void sendMsg() {
        // Snapshots curPos into the bundle at call time; it is called both from worker threads and
        // from the main thread.
        Message msg;
        msg = Message.obtain();
        Bundle b = new Bundle();// 存放数据
        b.putInt("pos", curPos);
        msg.what = 1;
        msg.setData(b);
        myHandler.sendMessage(msg);
    }

    // --------------------------------导航 处理 + 资讯列表,自定义频道------------------------------

    public void updateSelectCity(String cityName) {
        // The city button is updated first, which also resolves selectCity used by the URL
        // builders below.
        dispalyCity(cityName);
        // 是否修改行情URL
        if (updateMarketUrl) { // 更新二级导航『行情』
            for (NavigationTextView view : inforTitles) {
                if (marketChannelName.equals(view.getText())) {
                    // getMarketUrlByCity runs before the id and advert are copied, because it
                    // updates selectedChannelId and channelAdvert itself. The list reloads only
                    // when the market item is the one selected.
                    view.setTitleUrl(getMarketUrlByCity());
                    view.setChannelId(selectedChannelId);
                    view.setChannelAdvert(channelAdvert);
                    if (view.isSelected()) {
                        updateInforList(view.getTitleUrl(), 10, false);
                    }
                    break;
                }
            }
        } else { // 更新三级导航，当选中为全部的时候，没有进行检测文章列表
            // With the market channel not in the bar, only the more-list URLs are rewritten.
            updateMoreMarketUrl(marketChannelName);
        }
    }

    /** 根据选择的城市名称，更新二级 二级导航 的 ‘行情’ 的 url，城市id 以及 channelid */
    public void updateMoreMarketUrl(String name) {
        // The channel with the given name gets the city-specific market URL; every other channel
        // gets the prefix plus its own id.
        for (Channel channel : moreChanneList) {
            if (name.equals(channel.getChannelName())) {
                channel.setUrl(getMarketUrlByCity());
            } else {
                channel.setUrl(INFOR_INTER_PREFIX + "/" + channel.getChannelId());
            }
        }
    }

    /** 设置选中项均匀靠右显示 */
    public void scrollNavi(final int x, final int y, final boolean isMore) {
        // Scrolls 100 ms later on the main thread. For the "more" item the right arrow hides and,
        // with more than five items, the left arrow shows; otherwise the reverse.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(x, y);
                if (isMore) {
                    naviRightImage.setVisibility(View.INVISIBLE);
                    if (inforTitles.size() > 5) {
                        navileftImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (inforTitles.size() > 5) {
                        naviRightImage.setVisibility(View.VISIBLE);
                    }
                    navileftImage.setVisibility(View.INVISIBLE);
                }

            }
        }, 100);
    }

    /** 根据选中项，进行文字、背景色替换 */
    public void setViewBg(final NavigationTextView view) {
        // Items are matched by text, so every item with that text becomes selected;
        // getNavigationTextView and refreshLatestData rely on this selected state.
        for (NavigationTextView temp : inforTitles) {
            if (temp.getText().equals(view.getText())) {
                view.setBackgroundResource(R.drawable.information_top_navi_current);
                temp.setTextColor(getResources().getColor(R.color.navi_text));
                SkinUtils.setSkin(this, temp, "information_top_navi_current.png");
                temp.setSelected(true);
            } else {
                temp.setBackgroundResource(0);
                temp.setTextColor(getResources().getColor(R.color.navi_text_all));
                temp.setSelected(false);
            }
        }
    }

    /**
     * Env.appID 7 uses its own menu layout; both layouts provide the same tile ids, including
     * favourite.
     */
    @SuppressLint("InflateParams")
    public void registerMenu() {
        View view;
        if(Env.appID == 7) {
            view = mInflater.inflate(R.layout.pclady_information_menu, null);
            mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            favoriteMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_favorite);
            favoriteMenu.setOnClickListener(listener);
        } else {
            view = mInflater.inflate(R.layout.information_menu, null);
            mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // 收藏
            favoriteMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_favorite);
            favoriteMenu.setOnClickListener(listener);
        }

        // 刷新
        refreshMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_refresh);
        // 离线下载
        offineDownloadMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_offine_download);
        // 自定义频道
        customChannelMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_custom_channel);
        // 设置
        settingMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_setting);
        // 搜索
        searchMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_search);
        // 意见反馈
        feedbackMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_feedback);
        // 顶部空白区域，点击，隐藏菜单
        menuTopLayout = (LinearLayout) view.findViewById(R.id.information_menu_top_layout);

        // Six tiles are square at a quarter of the screen width, for example 270 px on a 1080 px
        // screen; the feedback tile keeps its layout size.
        refreshMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
        offineDownloadMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
        customChannelMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
        settingMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
        searchMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
        favoriteMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));

        refreshText = (TextView) view.findViewById(R.id.information_menu_child_refresh_text);
        refreshImage = (ImageView) view.findViewById(R.id.information_menu_child_refresh_icon);
        // Each tile highlights on touch down and resets on touch up; returning false lets the
        // click listener still fire.
        refreshMenu.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    refreshText.setTextColor(Color.BLACK);
                    refreshImage.setImageResource(R.drawable.app_menu_refresh);
                    refreshMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
                }else if(event.getAction()==MotionEvent.ACTION_DOWN){
                    refreshText.setTextColor(Color.WHITE);
                    refreshImage.setImageResource(R.drawable.app_menu_refresh_selected);
                    refreshMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
                }
                return false;
            }
        });

        feedbackText = (TextView) view.findViewById(R.id.information_menu_child_feedback_text);
        feedbackImage = (ImageView) view.findViewById(R.id.information_menu_child_feedback_icon);
        menuFeedbackTag = (ImageView) view.findViewById(R.id.information_feedback_menu_tag);
        feedbackMenu.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    feedbackText.setTextColor(Color.BLACK);
                    feedbackImage.setImageResource(R.drawable.app_menu_feedback);
                    feedbackMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    feedbackText.setTextColor(Color.WHITE);
                    feedbackImage.setImageResource(R.drawable.app_menu_feedback_selected);
                    feedbackMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
                }

                return false;
            }
        });

        downloadText = (TextView) view.findViewById(R.id.information_menu_child_offine_download_text);
        downloadImage = (ImageView) view.findViewById(R.id.information_menu_child_offine_download_icon);
        offineDownloadMenu.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    downloadText.setTextColor(Color.BLACK);
                    downloadImage.setImageResource(R.drawable.app_menu_offline_download);
                    offineDownloadMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
                }else if(event.getAction()==MotionEvent.ACTION_DOWN){
                    downloadText.setTextColor(Color.WHITE);
                    downloadImage.setImageResource(R.drawable.app_menu_offline_download_selected);
                    offineDownloadMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
                }
                return false;
            }
        });

        searchText = (TextView) view.findViewById(R.id.information_menu_child_search_text);
        searchImage = (ImageView) view.findViewById(R.id.information_menu_child_search_icon);
        searchMenu.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    searchText.setTextColor(Color.BLACK);
                    searchImage.setImageResource(R.drawable.app_menu_search);
                    searchMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
                }else if(event.getAction()==MotionEvent.ACTION_DOWN){
                    searchText.setTextColor(Color.WHITE);
                    searchImage.setImageResource(R.drawable.app_menu_search_selected);
                    searchMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
                }
                return false;
            }
        });
        favoriteText = (TextView) view.findViewById(R.id.information_menu_child_favorite_text);
        favoriteImage = (ImageView) view.findViewById(R.id.information_menu_child_favorite_icon);
        favoriteMenu.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    favoriteText.setTextColor(Color.BLACK);
                    favoriteImage.setImageResource(R.drawable.app_menu_favorite);
                    favoriteMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
                }else if(event.getAction()==MotionEvent.ACTION_DOWN){
                    favoriteText.setTextColor(Color.WHITE);
                    favoriteImage.setImageResource(R.drawable.app_menu_favorite_selected);
                    favoriteMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
                }
                return false;
            }


        });
        channelText = (TextView) view.findViewById(R.id.information_menu_child_custom_channel_text);
        channelImage = (ImageView) view.findViewById(R.id.information_menu_child_custom_channel_icon);
        customChannelMenu.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    channelText.setTextColor(Color.BLACK);
                    channelImage.setImageResource(R.drawable.app_menu_custom_channel);
                    customChannelMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
                }else if(event.getAction()==MotionEvent.ACTION_DOWN){
                    channelText.setTextColor(Color.WHITE);
                    channelImage.setImageResource(R.drawable.app_menu_custom_channel_selected);
                    customChannelMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
                }
                return false;
            }
        });

        settingText = (TextView) view.findViewById(R.id.information_menu_child_setting_text);
        settingImage = (ImageView) view.findViewById(R.id.information_menu_child_setting_icon);
        settingMenu.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    settingText.setTextColor(Color.BLACK);
                    settingImage.setImageResource(R.drawable.app_menu_setting);
                    settingMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    settingText.setTextColor(Color.WHITE);
                    settingImage.setImageResource(R.drawable.app_menu_setting_selected);
                    settingMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
                }
                return false;
            }
        });

        // All tiles and the top area share one listener that switches on the view id.
        refreshMenu.setOnClickListener(listener);
        offineDownloadMenu.setOnClickListener(listener);
        customChannelMenu.setOnClickListener(listener);
        settingMenu.setOnClickListener(listener);
        searchMenu.setOnClickListener(listener);
        feedbackMenu.setOnClickListener(listener);
        menuTopLayout.setOnClickListener(listener);

        // Show and hide animation of the popup.
        mPopupWindow.setAnimationStyle(R.style.menuPopupWindowAnimation);
    }

    /** 更新信息页导航条 */
    public void updateNaviView() {
        // 设置不更新 行情URL
        updateMarketUrl = false;

        // Lists are recreated on every call while items are appended to layout, which callers
        // empty beforehand.
        naviChanneList = new ArrayList<Channel>();
        moreChanneList = new ArrayList<Channel>();
        inforTitles = new ArrayList<NavigationTextView>();
        Channel channel = null;

        if (Env.appID == 8) {
            naviChanneList = GamesChannelUtils.getNavChannel("nav", "news");// 导航中展示的 频道信息
            moreChanneList = GamesChannelUtils.getNavChannel("more", "news");// 更多中展示的的 频道信息
        } else {
            // Channels with display "nav" go to the bar, all others to the more list.
            List<Channel> navChannels = ChannelUtils.getNavAndEventChannel(this, 0);
            for (Channel navChannel : navChannels) { // 区分导航，和更多列表
                if ("nav".equals(navChannel.getChannelDisplay())) {
                    naviChanneList.add(navChannel);
                } else {
                    moreChanneList.add(navChannel);// 更多中展示的的 频道信息
                }
            }
        }

        // 添加更多滚动到最右边
        channel = new Channel();
        // The synthetic "more" channel has only a name, so its item gets an empty URL.
        channel.setChannelName(naviMoreText);
        naviChanneList.add(channel);

        float a = getResources().getDimension(R.dimen.information_navi_arr_width);
        float b = getResources().getDimension(R.dimen.infromation_navi_arr_margin_left);
        float c = getResources().getDimension(R.dimen.information_navi_arr_margin_right);
        // Example: 1080 px width and 40 px of arrow width plus margins give 1080 - 80 = 1000 px
        // visible for items.
        scrollWidth = (int) (dm.widthPixels - (a + b + c) * 2.0F);
        tempWidth = 0;

        // 更新导航条
        for (int i = 0; i < naviChanneList.size(); i++) {
            channel = naviChanneList.get(i);
            String channelName;
            String titleUrl = "";
            // The first channel's name and id are remembered for onResume and for read-history
            // colouring.
            if (i == 0) {
                firstNaviText = channel.getChannelName();
                nowColumnId = channel.getChannelId() + "";
            }
            NavigationTextView navigationTextView = new NavigationTextView(this);
            navigationTextView.setSingleLine(true);

            // The trailing "more" item skips URL building and keeps an empty URL.
            if (i != naviChanneList.size() - 1) {
                if (marketChannelName.equals(channel.getChannelName())) { // 行情
                    updateMarketUrl = true; // 更新行情URL
                    // For Env.appID 6 the market channel and city both come from the stored city
                    // name; the inner check repeats the outer one.
                    if(Env.appID == 6) {
                        String cacheCity = null;
                        if (Env.appID == 6) {
                            cacheCity = getNewsCityName();
                        } else {
                            cacheCity = ChannelUtils.getCacheCity();
                        }
                        marketChannel = getSelectChannel(cacheCity);
                        selectCity = getSelectChannel(cacheCity);
                    } else {
                        // Other apps keep the bar's own market channel and fall back to the
                        // default city when none is cached or it is not in citylList.
                        marketChannel = channel;
                        String ccity = ChannelUtils.getCacheCity();
                        if(ccity == null || ccity.equals("")) {
                            ccity=wholeCountryName;
                        }
                        selectCity = getSelectChannel(ccity);
                        if (selectCity == null) {
                            selectCity = new Channel();
                            selectCity.setChannelName(wholeCountryName);
                        }
                    }
                    // Needs selectCity and, outside Env.appID 6, marketChannel set just above.
                    titleUrl = getMarketUrlByCity();

                } else {
                    // Ordinary channels use the prefix plus id and update the advert and id copied
                    // into this item.
                    titleUrl = INFOR_INTER_PREFIX + "/" + channel.getChannelId(); // 频道Id
                    channelAdvert = channel.getChannelAdvert() + "";
                    selectedChannelId = channel.getChannelId() + "";
                }
            }

            channelName = channel.getChannelName();

            if (naviChanneList != null) {
                if (naviChanneList.size() > 5) {
                    naviRightImage.setVisibility(View.VISIBLE);
                }
                // Five items fill the visible width; with 1000 px each is 200 px.
                navigationWidth = scrollWidth / 5;
            }
            // 字数 4个及以上，宽度宽些
            if(channelName.length()/2 >=2) {
                navigationWidth = (int) (navigationWidth * 1.2);
            }
            // Recomputed on every pass, so the final value is the "more" item's width times the
            // item count, for example 200 * 8 = 1600.
            scrollRightDistance = navigationWidth * naviChanneList.size();
            tempWidth += navigationWidth;
            navigationTextView.setText(channelName);
            navigationTextView.getWidth();

            // 资讯导航广告id
            navigationTextView.setChannelAdvert(channelAdvert);
            // 频道id, 用于跳转到频道上时 统计使用
            navigationTextView.setChannelId(selectedChannelId);
            navigationTextView.setTitleUrl(titleUrl);
            MarginLayoutParams lp = new MarginLayoutParams(navigationWidth, LayoutParams.MATCH_PARENT);
            navigationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));
            navigationTextView.setTextColor(Color.WHITE);
            navigationTextView.setGravity(Gravity.CENTER);
            layout.addView(navigationTextView, lp);

            // Per-item copies captured by the click listener below.
            final String channelId = channel.getChannelId() + "";
            final String name = channel.getChannelName();
            final int index = i;
            final String url = titleUrl;
            navigationTextView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    NavigationTextView textView = (NavigationTextView) v;
                    setViewBg(textView);
                    
                    // Marks whether the first channel is current, which onResume checks before
                    // showing the rich media ad.
                    if (index != 0) {
                        isNewChannel = false;
                    } else {
                        isNewChannel = true;
                    }
                    
                    // 是否显示 信息页 调整回 第一个频道，富媒体处理
                    if (index == 0 && rich_meidia_ad != null) {
                        showFMTAD();
                    }
                    
                    // The footer hides while the new channel loads; updateArtiInfo shows it again.
                    if (footerViewIsVisible) {
                        footLayout.setVisibility(View.GONE);
                        footerViewIsVisible = false;
                    }
                    // isMarKetItem changes the page separator and enables the city row; Env.appID
                    // 7 leaves the city text unchanged.
                    if(marketChannelName.equals(name)){
                        isMarKetItem = true;
                        marketChannelLayout.setVisibility(View.VISIBLE);
                        String city=null;
                        if (Env.appID == 6) {
                            city = getNewsCityName();
                            selectCity = getSelectChannel(city);
                        } else {
                            city = ChannelUtils.getCacheCity();
                        }
                        if(Env.appID != 7) {
                            dispalyCity(city);
                        }
                    }else{
                        isMarKetItem = false;
                        marketChannelLayout.setVisibility(View.GONE);
                    }
                    // Loads through the cache because refesh is false.
                    updateInforList(textView.getTitleUrl(), index, false);
                    // History is switched to the clicked channel's id before nowColumnId is
                    // updated.
                    lookArticleIds = ArticleHisDBHelper.getLookArticlesByColumn(channelId);// 根据频道ID查询阅读列表ids,替换历史阅读缓存
                    inforAdapter.setLookArticleIds(lookArticleIds);
                    nowColumnId = channelId;
                    listView.setSelection(0);
                    
                    // An empty URL marks the "more" item; isMoreItem then makes the menu's refresh
                    // tile do nothing.
                    if("".equals(url)){ // 判断是否 为 更多
                        isMoreItem = true;
                        refreshView.setVisibility(View.GONE);
                    }else{
                        isMoreItem = false;
                        refreshView.setVisibility(View.GONE);
                    }
                }
            });
            inforTitles.add(navigationTextView);
        }

        // If the bar has no market channel it is looked up in the more list so market URLs can
        // still be built.
        if (!updateMarketUrl) {
            for (Channel channel2 : moreChanneList) {
                if (marketChannelName.equals(channel2.getChannelName())) {
                    marketChannel = channel2;
                    break;
                }
            }
        }

        updateMoreMarketUrl(marketChannelName);
        // Arrows follow the scroll offset at each touch. Example: 1600 px of items, 1000 px
        // visible and scrollX 600 give |600 + 1000 - 1600| = 0, below 2.5, so the right arrow
        // hides.
        scrollView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scrollX = view.getScrollX();
                
                // 向左导航箭头
                if (scrollX > 0) {
                    navileftImage.setVisibility(View.VISIBLE);
                } else {
                    navileftImage.setVisibility(View.INVISIBLE);
                }

                // 向右导航箭头
                if (tempWidth > dm.widthPixels) { // 如果大于一屏的长度
                    if (Math.abs(scrollX + scrollWidth - tempWidth) < 2.5) {
                        naviRightImage.setVisibility(View.INVISIBLE);
                    } else {
                        naviRightImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    naviRightImage.setVisibility(View.INVISIBLE);
                }

                return false;
            }
        });
    }

    /** 初始化列表、导航、菜单等界面，并加载数据 */
    public void updateListView() {
        // Order matters: header and footer precede the adapter, initCity precedes updateNaviView,
        // which searches citylList, and the bar and imageAdapter must exist before firstLoadData.
        naviMoreText = getString(R.string.information_navi_more_text);
        moreListView = (ListView) findViewById(R.id.information_more_list);
        topMenuLayout = (FrameLayout) findViewById(R.id.information_menu_navi_layout);
        feedbackTag = (ImageView) findViewById(R.id.information_feedback_tag);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.information_infor_list);
        // 注意：调用findViewById 要在 setContentView 之后使用
        listView = mPullRefreshListView.getRefreshableView();
        refreshView = (ImageView) findViewById(R.id.information_menu_refresh);
        listView.setFadingEdgeLength(0);
        // A pull gesture reloads the selected channel bypassing the cache.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLatestData();
            }
        });

        moreNaviListLayout = (LinearLayout) findViewById(R.id.information_more_list_layout);
        menuNaviBtn = (ImageView) findViewById(R.id.information_menu_navi_img);


        if (menuNaviBtn.isShown()) {
            menuNaviBtn.setVisibility(View.VISIBLE);
        }

        mainLayout = (LinearLayout) findViewById(R.id.information_main_layout);

        //---行情 选择城市---//
        marketChannelLayout = (LinearLayout) findViewById(R.id.information_market_channel_layout);
        marketChannelCityBtn = (Button) findViewById(R.id.information_market_channel_city_btn);
        marketChannelCityBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCity();
            };
        });

        addHeaderView();
        addFooterView();
        this.navileftImage = (ImageView) findViewById(R.id.information_navi_to_left);
        this.naviRightImage = (ImageView) findViewById(R.id.information_navi_to_right);

        layout = (LinearLayout) findViewById(R.id.information_title_view_layout);
        scrollView = (HorizontalScrollView) findViewById(R.id.information_scroll_view);
        scrollView.setBackgroundDrawable(null);
        scrollView.setFadingEdgeLength(0);
        registerMenu();// 注册菜单（弹出视图）
        
        initCity(); // 获得城市列表
        updateNaviView();// 刷新导航条

        // ------>> 列表
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long poi) {
                // Position minus one skips the gallery header, and the selected bar item supplies
                // the channel id, advert and name.
                if (articleList != null && articleList.size() > 0) {
                    NavigationTextView naviTextView = getNavigationTextView();
                    if (naviTextView != null) {
                    	
                        ItemInfor information = articleList.get(position-1);// 减去列表头部
                        // 点击量统计
                        if (information.getClickCounter() != null) {
                            AdUtils.incCounterAsyn(information.getClickCounter());
                        }

                        // Custom URIs open through URIUtils; either way the read is recorded so
                        // titles recolour when onResume runs.
                        if (URIUtils.hasURI(information.getUrl())) { //自定义URI
                            URIUtils.gotoURI(information.getUrl(), InformationBrowserActivity.this);
                            //跳转到自定义跳转后，保存阅读历史
                            ArticleHisDBHelper.insertLookHistory(nowColumnId, information.getId());
                        } else {
                            ArticleHisDBHelper.insertLookHistory(nowColumnId, information.getId());

                            Intent intent = new Intent();
                            intent.setClass(InformationBrowserActivity.this, InformationArticleActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", information.getId());
                            bundle.putString("channelId", naviTextView.getChannelId()); // 频道id
                            bundle.putString("channelAdvert", naviTextView.getChannelAdvert());
                            bundle.putString("channelName", naviTextView.getText().toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                }
            }
        });
        // <<------列表

        listView.setOnScrollListener(new OnScrollListener() { // scroll

                    @Override
                    public void onScrollStateChanged(AbsListView arg0, int arg1) {
                        // Fling state is passed to the adapter and the list redraws when scrolling
                        // settles or is touched.
                        switch (arg1) {
                            case SCROLL_STATE_IDLE:
                                inforAdapter.setFling(false);
                                inforAdapter.notifyDataSetChanged();
                                break;
                            case SCROLL_STATE_TOUCH_SCROLL:
                                inforAdapter.setFling(false);
                                inforAdapter.notifyDataSetChanged();
                                break;
                            case SCROLL_STATE_FLING:
                                inforAdapter.setFling(true);
                                break;
                            default:
                                break;
                        }
                        // Loads the next page when the footer row is visible, i.e. lastItem equals
                        // the adapter count.
                        if (footerViewIsVisible && inforAdapter.getCount() == lastItem && articleList != null && articleList.size() > 0) {
                            loadListItemAsy();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Example with 20 articles: header 0, articles 1 to 20, footer 21; first
                        // 14 with 8 visible gives 14 + 8 - 2 = 20, equal to the count.
                        lastItem = firstVisibleItem + visibleItemCount - 2; // 减去列表头部
                    }
                });

        // <<------列表end

        moreListView.setOnItemClickListener(new OnItemClickListener() { // more list
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long poi) {
                        // Uses the channel's stored URL, which updateMoreMarketUrl may have set to
                        // a city-specific market URL.
                        if (moreChanneList != null && moreChanneList.size() > 0) {
                            Channel channel = moreChanneList.get(position);

                            Intent intent = new Intent();
                            intent.setClass(InformationBrowserActivity.this, InformationMoreItemActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("channelName", channel.getChannelName());
                            bundle.putString("channelUrl", channel.getUrl());
                            bundle.putString("channelId", channel.getChannelId() + "");
                            bundle.putString("channelAdvert", channel.getChannelAdvert() + "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
        // --------<<更多

        // --------> Gallery 焦点图
        focusGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long poi) {
                        // The selected position modulo gallerySize picks the dot, for example
                        // 1073741826 % 3 = 0 highlights the first.
                        int curPos = focusGallery.getSelectedItemPosition() % gallerySize; // 第position张焦点图
                        // 设置指示点
                        for (int i = 0; i < pointImageList.size(); i++) {
                            if (curPos == i) {
                                pointImageList.get(i).setImageResource(R.drawable.information_focus_cirlce_current);
                            } else {
                                pointImageList.get(i).setImageResource(R.drawable.information_focus_cirlce);
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

        focusGallery.setOnItemClickListener(new OnItemClickListener() {
                    @SuppressLint("NewApi")
                    public void onItemClick(AdapterView adapterView, View view, int position, long poi) {
                        int curPos = position % gallerySize; // 第position张焦点图
                        if (focusList != null && focusList.size() > 0) {
                            NavigationTextView naviTextView = getNavigationTextView();
                            if (naviTextView != null) {
                                ItemInfor focusInfor = focusList.get(curPos);

                                if (focusInfor.getClickCounter() != null) {
                                    AdUtils.incCounterAsyn(focusInfor.getClickCounter()); // 点击量统计
                                }
                                AdUtils.incCounterAsyn(focusInfor.getClick3dCounter()); // 3D点击量统计

                                String url1 = focusInfor.getUrl();
                                if (URIUtils.hasURI(url1)) { //自定义链接
                                    URIUtils.gotoURI(url1, InformationBrowserActivity.this);
                                } else if (url1.contains("browser://more/")) {
                                	MainTabFrameActivity.changeTab();
                                }else if (url1.startsWith("http://")) {
                                    PullScreenParam.forwordFullscreenWebViewPage(InformationBrowserActivity.this, PullScreenWebViewActivity.class, url1);
                                } else {
                                    Intent intent = new Intent(InformationBrowserActivity.this, InformationArticleActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", focusInfor.getId());
                                    bundle.putString("channelId", naviTextView.getChannelId()); // 添加频道id
                                    bundle.putString("channelAdvert", naviTextView.getChannelAdvert());
                                    bundle.putString("channelName", naviTextView.getText().toString());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }
                            }
                        }
                    }
                });
        // <---------焦点图

        menuNaviBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar menu icon toggles the popup.
                showOrHideMenuView();
            }
        });

        topMenuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideMenuView();
            }
        });

        // 自定义导航Button
        customBtn = (Button) findViewById(R.id.information_more_list_custom_navi_btn);
        // Opened from the more list, so backFlag is always 1 here; the bar is emptied for the
        // rebuild on return.
        customBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                layout.removeAllViews();
                Intent intent = new Intent();
                if(Env.appID == 8) {
                    intent.setClass(InformationBrowserActivity.this, GameCustomChannelActivity.class);
                } else {
                    intent.setClass(InformationBrowserActivity.this, CustomChannelActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("backFlag", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        // Adapters are created after the bar exists; the first bar item is highlighted before the
        // cached first page loads.
        imageAdapter = new ImageAdapter(InformationBrowserActivity.this);
        inforAdapter = new InforAdapter(this, articleList);
        setViewBg(inforTitles.get(0));
        naviMoreAdapter = new NaviMoreAdapter();

        listView.setAdapter(inforAdapter);
        // 加载第一个栏目数据
        firstLoadData();
        // 开启刷新
        updateDataAndShowRefView();
        // Starts the check for new feedback replies.
        initFeedback();
    }

    /** 检查是否有新的反馈回复 */
    private void initFeedback() {

        // Both callbacks go through myHandler case 6 so the badges change on the main thread.
        MFFeedbackService.update(this, new MFFeedbackReplyListener() {
            @Override
            public void onDetectedNothing() {
                Message msg = new Message();
                msg.what = 6;
                msg.arg1 = 0;
                myHandler.sendMessage(msg);
            }
            @Override
            public void onDetectedNewReplies(List<MFFeedback> replies) {
                Message msg = new Message();
                msg.what = 6;
                msg.arg1 = 1;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 焦点图自动轮播任务
     * 
     */
    class ImageTaskForFocusGallery extends TimerTask {

        /**
         * Waits 100 ms before sending; an interrupt from cancel(true) is printed and the run
         * continues.
         */
        private void sleep() { // 线程睡眠
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() { // 执行逻辑

            // Reads the gallery's current selection from the executor thread and asks myHandler to
            // select the next one, for example 1073741826 becomes 1073741827.
            curPos = focusGallery.getSelectedItemPosition() + 1;
            sleep();
            sendMsg();
        }
    }

    /**
     * Count is set externally to moreChanneList's size; a position beyond the list returns the row
     * without setting its title.
     */
    public class NaviMoreAdapter extends BaseAdapter {
        private int count;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // `information_more_list_item` 布局
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.information_more_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.navi_title); // 更多导航标题
                viewHolder.extraText = (TextView) convertView.findViewById(R.id.extra);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) (convertView.getTag());
            }

            // The extra text is hidden on every bind, including recycled rows.
            viewHolder.extraText.setVisibility(View.GONE);// 默认不显示

            if (position > moreChanneList.size() - 1) {
                return convertView;
            }
            String channelName = moreChanneList.get(position).getChannelName();
            viewHolder.title.setText(channelName);
            if (channelName.equals("超极本")) {
                viewHolder.extraText.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void setCount(int count) {
            this.count = count;
        }

        class ViewHolder {
            TextView title;
            TextView extraText;
        }

    }

    /**
     * 返回图片焦点图
     * 
     * @return 焦点图列表
     */
    public List<ItemInfor> getGalleryImgList() {
        // Returns the focusList reference itself.
        List<ItemInfor> infors;
        infors = focusList;
        return infors;
    }

    // ------>> Utils 统一封装工具
    /**
     * 通过文字，获得导航。
     * 
     * @param selectNaviString
     *            选中的导航名称
     * @return 返回该导航，如果未找到设定则返回 null
     */
    public NavigationTextView getNavigationTextViewByText(String selectNaviString) {
        // Returns the first item whose text equals the given name, or null; the argument must not
        // be null.
        NavigationTextView sTextView = null;
        for (NavigationTextView navigationTextView : inforTitles) {
            if (selectNaviString.equals(navigationTextView.getText())) {
                sTextView = navigationTextView;
                break;
            }
        }
        return sTextView;
    }

    /**
     * 判断并返回对应的NavigationTextView
     * 
     * @return null 表示未找到 对应的 选中信息导航条目
     */
    public NavigationTextView getNavigationTextView() {
        // Returns the first selected item, or null when none is selected.
        NavigationTextView sTextView = null;
        for (NavigationTextView navigationTextView : inforTitles) {
            if (navigationTextView.isSelected()) {
                sTextView = navigationTextView;
                break;
            }
        }
        return sTextView;
    }

    /** 更新刷新控件 */
    public void updateDataAndShowRefView() {
        // Only switches the pull-to-refresh view to its refreshing state.
        mPullRefreshListView.showRefreshingView();
    }

    /** @description：切换城市 */
    public void changeCity() {
        // Env.appID 6 opens the city switch screen with a "url-key" extra; others open the city
        // picker. The result arrives in onActivityResult.
        Intent intent;
        if(Env.appID == 6) {
            intent = new Intent(this, CarCitySwitchActivity.class);
            intent.putExtra("url-key", "news_quote");
        } else {
            intent = new Intent();
            intent.setClass(this, InformationSelectCityActivity.class);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * 下载
     */
    public void down() {
        // Per the inline notes, state 0 means no network and 2 a non-Wi-Fi network, which asks for
        // confirmation; external storage must be mounted.
        if (NetworkUtils.getNetworkState(getApplicationContext()) == 0) {// 无网，不处理
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (NetworkUtils.getNetworkState(getApplicationContext()) == 2) {// 非Wi-Fi网络
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("你现在处于非Wi-Fi网络，执行离线下载会导致较大流量，确认继续吗？").setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        offlineDownload();
                    }
                }).setNegativeButton("不", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });

                AlertDialog newDialog = dialog.create();
                newDialog.show();
            } else {
                offlineDownload();
            }
        } else {
            SimpleToast.show(getApplicationContext(), "离线下载失败，请插入SD卡", Toast.LENGTH_SHORT);
        }
    }

    /**
     * OfflineDownload.switcher is consulted so a second download is not started; otherwise the
     * service starts with type 0.
     */
    private void offlineDownload() {
        if (!OfflineDownload.switcher) {
            Intent intent = new Intent(this, OfflineService.class);
            intent.putExtra("type", 0);
            startService(intent);
        } else {
            Toast.makeText(getApplicationContext(), "已经在下载中.", Toast.LENGTH_SHORT).show();
        }
    }
    // --------<< Utils 统一封装工具

    // --------> 行情处理
    public String getMarketUrlByCity() {

        // Outside Env.appID 6 this also sets selectedChannelId and channelAdvert. The default city
        // uses the market channel's id; any other city uses its own channel id. Env.appID 6 uses
        // arearId instead.
        String cityUrlResult = "";
        if(Env.appID == 6) {
            cityUrlResult = INFOR_INTER_PREFIX + "/55555?areaId=" + arearId;
        } else {
            if (wholeCountryName.equals(selectCity.getChannelName())) { // 全国
                cityUrlResult = INFOR_INTER_PREFIX + "/" + marketChannel.getChannelId();// marketChannel 二级导航 行情中的 channelId
                selectedChannelId = marketChannel.getChannelId() + "";
                channelAdvert = marketChannel.getChannelAdvert() + "";
            } else { // 城市
                cityUrlResult = INFOR_INTER_PREFIX + "/" + selectCity.getChannelId();
                selectedChannelId = selectCity.getChannelId() + "";
                channelAdvert = selectCity.getChannelAdvert() + "";
            }
        }
        return cityUrlResult;
    }

    /** 初始化城市列表及选中城市 */
    public void initCity() {
        // City channels are loaded before the bar is built; Env.appID 7 skips updating the city
        // button.
        citylList = ChannelUtils.getClientChannelByIndex(this, 3);
        String city = null;
        if(Env.appID == 6) { // 启动加载城市，汽车版使用 不同方式获得 城市名称
            city = getNewsCityName();
        } else {
            city = ChannelUtils.getCacheCity();
        }
        if(Env.appID != 7) {
            dispalyCity(city);
        }
    }

    /** 显示选中城市 */
    public void dispalyCity(String city) {
        // Null or empty city falls back to the default name, and an unknown name yields a
        // synthetic channel holding only that default, so later URL building takes the
        // whole-country branch.
        if(Env.appID == 6) {
            wholeCountryName = "广州";
        } else {
            wholeCountryName = "全国";
        }
        if (city == null || "".equals(city)) {
            city = wholeCountryName;
        }
        marketChannelCityBtn.setText(city + "行情");
        // 更新选中城市
        selectCity = getSelectChannel(city);
        // 如果未找到，则默认选中城市为 全国
        if (selectCity == null) {
            selectCity = new Channel();
            selectCity.setChannelName(wholeCountryName);
        }
    }

    /** 得到城市 */
    private String getNewsCityName() {
        // Besides returning the stored city name, updates arearId used by getMarketUrlByCity;
        // defaults apply when nothing is stored.
        String name = PreferencesUtils.getPreference(this, "pcauto_car_serial_or_car_type", "CityName", "广州");
        arearId = PreferencesUtils.getPreference(this, "pcauto_car_serial_or_car_type", "areaId", "1");
        return name;
    }
    
    /**
     * @description：根据选中的 频道名称，获得该频道对象
     * @param channelName
     * @return
     */
    public Channel getSelectChannel(String channelName) {
        // First city in citylList whose name equals the argument, or null; the argument must not
        // be null.
        Channel channel = null;
        for (Channel temp : citylList) {
            if (channelName.equals(temp.getChannelName())) {
                channel = temp;
                break;
            }
        }
        return channel;
    }
    // <-------- 行情处理

    /** FMT 广告页面处理 */
    private void showFMTAD() {
        // Runs only after BaseActivity.isHomeBack is set, and clears it. Time 0 shows the ad at
        // once; otherwise the elapsed milliseconds must reach adIntevalTime seconds, for example
        // 30000 ms against 20 s passes.
        if(BaseActivity.isHomeBack){
            if(rich_meidia_ad.Time==0){
                rich_meidia_ad.show();
            }
            else{
                long currentTime = System.currentTimeMillis();
                long freetime = currentTime - rich_meidia_ad.Time;
                if (freetime >= rich_meidia_ad.adIntevalTime * 1000) {
                    rich_meidia_ad.show();
                    BaseActivity.isHomeBack = false;
                }
            }
            BaseActivity.isHomeBack = false;
        }
    }

}
