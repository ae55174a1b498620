/*
 * Shows the product library home screen: a grid of product categories, plus a search box that
 * swaps the grid for a list of hot search words. Creation starts three loads: a hot-word download
 * answered through MyHandler, MyAsyncTask filling tuijianMap with brand names per category, and a
 * thread filling the shared static menuList that then posts to initDataHandler. The menu-list load
 * and MyAsyncTask both end by refreshing the grid through productAdapter, which reads menuList and
 * tuijianMap on the main thread. Tapping a cell goes through clickIcon to a brand screen or an
 * item-menu screen. Searching by button, by the Enter key or by tapping a hot word opens the
 * search result screen with a "keyword" extra, and the count field lets Back close the search
 * panel before it exits the app.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductMenu;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品库 首页
 */
public class OnlineProductCategoryActivity extends BaseActivity {
    /**
     * 列表的视图
     */
    private GridView productCategoryGrid;

    /**
     * 列表的adapter
     */
    private GridViewAdapter productAdapter;
    /**
     * Second grid adapter, built with type 1; MyAsyncTask refreshes it only when its parameter is
     * not "index".
     */
    private GridViewAdapter diyAdapter;

    /**
     * 键盘和ListView之间的布局
     */
    private LinearLayout hotspotLayout;

    /**
     * 搜索框
     */
    private EditText keywordField;
    /**
     * Clear icon for the search box: the text watcher shows it only while the box holds text, and
     * clicking it empties the box and returns to the grid.
     */
    private ImageView cancleView;

    /**
     * 定义编辑输入框的监听事件
     */
    private abstract class EditKeyListenger implements View.OnKeyListener {

        /**
         * Used to reach the input method service and the focused view; getCurrentFocusView casts
         * it to Activity, so it must be one.
         */
        private Context context;

        public EditKeyListenger(Context context) {
            this.context = context;
        }

        /**
         * Hook run after Enter is released and the keyboard is hidden; the anonymous subclass in
         * initView runs the search here.
         */
        public abstract void clientExcute();

        /**
         * Only the release of Enter is handled and consumed by returning true; Enter's press and
         * every other key return false, so the EditText still handles them normally.
         */
        public boolean onKey(View keyView, int keyCode, KeyEvent keyEvent) {
            boolean keyCodeFlag = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(getCurrentFocusView(context)
                        .getWindowToken(), 0);
                clientExcute();
                keyCodeFlag = true;
            }
            return keyCodeFlag;
        }
    }

    /**
     * 产品图标的资源id
     */
    private final int productIconResourceId[] = {
            R.drawable.product_category_logo_mobile_default, R.drawable.product_category_logo_dc_default,
            R.drawable.product_category_logo_notebook_default, R.drawable.product_category_logo_diy_default,
            R.drawable.product_category_logo_ultrabook_default,
            R.drawable.product_category_logo_tabletpc_default,
            R.drawable.product_category_logo_electronics_default,
            R.drawable.product_category_logo_hardware_default,
            R.drawable.product_category_logo_digital_appliances_default,
            R.drawable.product_category_logo_dv_default,
            R.drawable.product_category_logo_network_equipment_default,
            R.drawable.product_category_logo_business_office_default};
    /**
     * Load indicator handed to MyHandler together with this activity.
     */
    private ProgressBar progsBar;

    /**
     * Receives the hot-word download result and fills the hot-word list.
     */
    private MyHandler mHandler;
    /**
     * app_banner 标题
     */
    private TextView app_title;

    /**
     * Static reference set to this activity in onCreate; anonymous listeners pass it to the static
     * keyboard helpers, which cast it to Activity.
     */
    private static Context context;
    private LayoutInflater inflater;

    /**
     * 本地图片加载器
     */
    private LocalImageLoader localImageLoader;

    /**
     * 菜单信息的数据项
     */
    public static volatile List<ProductMenu> menuList = null;

    /**
     * Singleton from OnlineApiService, set in onCreate; gives the menu list and parses the
     * hot-word JSON.
     */
    private OnlineApiService service = null;

    /**
     * 热词的适配器
     */
    private HotSpotAdapter adapter = new HotSpotAdapter();

    /**
     * 热词的目录
     */
    private List<HotspotBean> infoBeans;
    /**
     * 搜索按钮
     */
    private Button searchButton;

    /**
     * Recomputed on each grid tap in clickIcon and sent as the "isUltrabookCategory" extra to
     * whichever screen opens.
     */
    private boolean isUltrabookCategory = false; //判断是否是超极本分类
    private Button ultrabookIdentifyButton;  //超极本识别
    private FrameLayout app_banner_background;

    /**
     * 菜单数据加载结果的处理
     */
    private Handler initDataHandler = new Handler() {
        // Created during field initialisation on the main thread, so this runs on the main thread.
        // what 0 means menuList has at least one item and the grid is refreshed; any other value
        // shows a load-error toast.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                productAdapter.notifyDataSetChanged();

            } else {
                SimpleToast.show(OnlineProductCategoryActivity.this, "数据加载错误",
                        Toast.LENGTH_LONG);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Category title to JSON array of brand names. MyAsyncTask fills it on a background thread and
     * getView reads it by ProductMenu title, so keys must match titles exactly.
     */
    private Map<String, JSONArray> tuijianMap = new HashMap<String, JSONArray>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 初始化界面
        this.context = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_product_category_activity);
        inflater = LayoutInflater.from(this);
        service = OnlineApiService.getInstance(this);
        localImageLoader = LocalImageLoader.getInstance(context);
        // initView must run before initData: the menu thread's handler and MyAsyncTask both call
        // productAdapter, which initView creates.
        initView();
        initData();

        // Skins are applied after initView because ultrabookIdentifyButton is looked up there.
        app_banner_background = (FrameLayout) findViewById(R.id.app_banner_background);
        SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");
        SkinUtils.setSkin(this, ultrabookIdentifyButton, "product_ultrabook_bg.png");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause, paired with the resume call in onResume.
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this,"产品库-产品分类");
        // Every return to this screen empties the product comparison list if it has items, then
        // closes the search panel.
        OnlineApiService service=OnlineApiService.getInstance(this);
        List<Map<String,String>> items=service.getContrastProducts();
        if(items!=null&&items.size()>0){
            service.clearContrastProducts();
        }
        hideListAndShowGrid();
    }

    /**
     * 显示搜索面板
     */
    private void hideGridAndShowList() {
        // Shows the hot-word panel in place of the category grid; hideListAndShowGrid below does
        // the reverse.
        hotspotLayout.setVisibility(View.VISIBLE);
        productCategoryGrid.setVisibility(View.GONE);
    }

    private void hideListAndShowGrid() {
        hotspotLayout.setVisibility(View.GONE);
        productCategoryGrid.setVisibility(View.VISIBLE);

    }

    /**
     * Search panel state for Back: a touch on the search box sets it to 1 and each Back that
     * closes the panel lowers it by 1. The clear icon does not reset it, so after clearing, one
     * more Back only re-hides the panel before the next one exits.
     */
    private int count = 0;

    /**
     * 初始化控件
     */
    private void initView() {
        // Starts INVISIBLE, so it keeps its space in the banner; its click listener is still set
        // below.
        ultrabookIdentifyButton = (Button) findViewById(R.id.app_banner_right_button);
        ultrabookIdentifyButton.setText("超极本识别器");
        ultrabookIdentifyButton.setVisibility(View.INVISIBLE);
        app_title = (TextView) findViewById(R.id.app_banner_title);
        app_title.setText("产品库");
        productCategoryGrid = (GridView) findViewById(R.id.product_category_grid_view);
        productAdapter = new GridViewAdapter(0);
        productCategoryGrid.setAdapter(productAdapter);
        diyAdapter = new GridViewAdapter(1);
        hotspotLayout = (LinearLayout) findViewById(R.id.hotspot_layout);
        ListView listView = (ListView) findViewById(R.id.onine_product_category_listview);
        listView.setAdapter(adapter);

        //加载产品库热词
        String url = Config.getInterface("intf-product-hotspot");
        // A missing interface address becomes an empty string so the download call never gets
        // null.
        if (url == null) {
            url = "";
        }
        progsBar=  (ProgressBar) this.findViewById(R.id.car_series_article_loadprogress);

        mHandler=new MyHandler(this,progsBar);

        // The download result arrives at mHandler, whose handleSuccess fills the hot-word adapter.
        OnlineApiService.downJSONAndSendHandlerMsg(url,mHandler);
        keywordField = (EditText) findViewById(R.id.product_search_input_edit);
        searchButton = (Button) findViewById(R.id.product_search_button);
        cancleView = (ImageView) findViewById(R.id.product_search_cancle);
        // Makes sure the clear icon starts hidden when the box is empty.
        if (cancleView.isShown()) {
            cancleView.setVisibility(View.GONE);
        }
        cancleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                keywordField.setText("");
                hideListAndShowGrid();//隐藏搜索框
                //隐藏软键盘
                hideSoftKeybord(context);
                cancleView.setVisibility(View.GONE);
            }
        });
        keywordField.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: typing "a" shows the clear icon; deleting back to zero characters hides
                // it.
                if (charSequence.length() > 0) {
                    cancleView.setVisibility(View.VISIBLE);
                } else {
                    cancleView.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable editable) {

            }
        });
        keywordField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Sets count to 1 however many times the box is touched. Returning true consumes
                // the touch, so the EditText's own handling does not run; focus and keyboard are
                // therefore requested here explicitly.
                count = count != 1 ? 1 : count;
                keywordField.requestFocus();
                //显示软键盘
                showSoftKeybord(context);

                hideGridAndShowList();
                return true;
            }
        });
        ultrabookIdentifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnlineProductCategoryActivity.this, UltrabookIdentifyActivity.class); //超极本识别器
                intent.putExtra("alias", "ultrabook");
                startActivity(intent);
            }

        });

        productCategoryGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //跳转到产品清单页面
                clickIcon(0, position);
            }
        });

        // 为热词点击添加监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /*
             * (non-Javadoc)
             * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
             */
            public void onItemClick(AdapterView<?> arg0, View v, int arg2,
                                    long arg3) {
                // Taps before the hot words arrive do nothing; a word with a null title still
                // opens the search screen, only without a keyword.
                if (infoBeans != null) {
                    String title = infoBeans.get(arg2).getTitle();
                    Intent intent = new Intent(OnlineProductCategoryActivity.this,
                            ProductSearchResultActivity.class);
                    if (title != null) {
                        // 绑定对应的数据项
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", title);
                        intent.putExtras(bundle);

                    }
                    // 跳转
                    startActivity(intent);
                }
            }

        });
        // 搜索按钮点击事件
        searchButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 执行搜索功能
                searchEvent();
            }
        });

        // 为键盘添加监听事件
        keywordField.setOnKeyListener(new EditKeyListenger(this) {

            @Override
            public void clientExcute() {
                // 执行搜索功能
                searchEvent();
            }

        });
        // The "index" argument comes back through doInBackground to onPostExecute, which uses it
        // to pick productAdapter over diyAdapter.
        new MyAsyncTask().execute("index");

   
    }


    /**
     * 搜索命令
     */
    private void searchEvent() {
        // 判断是否有效
        String keyword = keywordField.getText().toString();
        // Only whitespace is rejected, but the untrimmed text is sent; for example "  phone " is
        // searched with its spaces.
        if (!keyword.trim().equals("")) {
            //跳转搜索页面
            Intent intent = new Intent(this,
                    ProductSearchResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            Logs.v("ly", "src keyword = " + keyword);
            intent.putExtras(bundle);
            startActivity(intent);

        } else {
            Toast.makeText(this, "请输入产品名称", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 判断是否退出事件
     */
    @Override
    public void onBackPressed() {
        // 判断软键盘是否显示
        if (count != 0) {
            //隐藏软键盘
            hideSoftKeybord(context);
            hideListAndShowGrid();
            count = count - 1;
        } else {
            // 退出应用
            ((FentaraBrowser) getApplication()).exit(getParent());
        }
    }


    /**
     * A null context throws; otherwise the answer is InputMethodManager.isActive() for this
     * activity.
     */
    public static boolean isSoftKeybordVisible(Context context) {
        if (context == null) {
            throw new RuntimeException("传进来的Context对象为空");
        } else {
            return getSoftKeybordMgr(context).isActive();
        }
    }

    /**
     * Shows the keyboard for whichever view currently has focus in the activity.
     */
    public static void showSoftKeybord(Context context) {
        getSoftKeybordMgr(context).showSoftInput(getCurrentFocusView(context),
                0);
    }

    /**
     * Makes the view focusable and focuses it first, so showSoftInput has a focused target.
     */
    public static void showSoftKeybord(Context context, View focusTextView) {
        focusTextView.setFocusable(true);
        focusTextView.requestFocus();
        getSoftKeybordMgr(context).showSoftInput(focusTextView, 0);
    }

    /**
     * Hides the keyboard using the window token of the currently focused view.
     */
    public static void hideSoftKeybord(Context context) {
        getSoftKeybordMgr(context)
                .hideSoftInputFromWindow(
                        getCurrentFocusView(context).getWindowToken(), 0);
    }

    private static InputMethodManager getSoftKeybordMgr(Context context) {
        return (InputMethodManager) context
                .getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
    }

    /**
     * Casts to Activity, so any non-Activity context throws ClassCastException.
     */
    private static View getCurrentFocusView(Context context) {
        return ((Activity) context).getCurrentFocus();
    }

    /**
     * 初始化菜单数据
     */
    private void initData() {
        // 在后台线程加载菜单
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Writes the static volatile menuList off the main thread; adapters read it only
                // on the main thread once the handler posts.
                menuList = service.getMenuList();
                //如果有数据传递就发送 正常通知
                Message msg = new Message();
                // A null or empty list gives what 1, which initDataHandler shows as a load-error
                // toast.
                if (menuList != null && menuList.size() > 0) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                initDataHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Grid cells for categories; getCount reads the shared menuList, so both instances report the
     * same count whatever their type.
     */
    private class GridViewAdapter extends BaseAdapter {
        private int type; //0数据库 1diy

        public GridViewAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return menuList == null ? 0 : menuList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a ProductMenu; clicks go through clickIcon by
            // position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //convertView 为空构建最基本的元素
            ViewHolder holder = null;
            // New cells inflate the layout and cache their views in a ViewHolder tag; recycled
            // cells reuse the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.online_product_category_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.category_item_image);
                holder.ulTag = (ImageView) convertView.findViewById(R.id.product_category_logo_ultrabook_id);
                holder.name = (TextView) convertView.findViewById(R.id.category_item_name);
                holder.pinpai1 = (TextView) convertView.findViewById(R.id.category_item_pinpai1);
                holder.pinpai2 = (TextView) convertView.findViewById(R.id.category_item_pinpai2);
                convertView.setTag(holder);
            } else {
                //holder等于接受的conertView中的内容
                holder = (ViewHolder) convertView.getTag();
            }
            ProductMenu productMenu = menuList.get(position);
            //信息绑定
            holder.name.setText(productMenu.getTittle());
            if (productMenu.getTittle().equals("超极本")) {
                holder.ulTag.setVisibility(View.GONE);
            } else {
                holder.ulTag.setVisibility(View.GONE);
            }

            String name = productMenu.getTittle();

            // Brand names are joined with two spaces each, trailing included: ["A","B"] gives "A
            // B  ".
            JSONArray arr = tuijianMap.get(name);
            if (arr != null) {
                try {
                    int len = arr.length();
                    String str = "";
                    for (int i = 0; i < len; i++) {
                        str += arr.getString(i) + "  ";
                    }
                    holder.pinpai1.setText(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Icons are chosen by grid position, so menuList order must match the order of
            // productIconResourceId.
            holder.image.setImageResource(productIconResourceId[position]);
            //绑定图片地址
            holder.image.setTag(productIconResourceId[position]);

            // The loader's callback sets the loaded drawable on the image view.
            localImageLoader.loadDrawable(productIconResourceId[position],
                    holder.image, new LocalImageLoader.ImageCallback() {
                public void imageLoaded(ImageView imageView,
                                        Drawable imageDrawable, int imageViewId) {
                    //设置图片
                    imageView.setImageDrawable(imageDrawable);
                }
            });
            return convertView;
        }
    }

    /**
     * 热词数据的Handler
     */
    private class MyHandler extends MyBaseHandler {

        /**
         * Hands the activity and load indicator to MyBaseHandler.
         */
        protected MyHandler(Context context, ProgressBar carSeriesArticleLoadProgress) {
            super(context, carSeriesArticleLoadProgress);

        }

        /**
         * Reads the wrapped JSON from the message's "jsonObject" entry and parses it into hot
         * words. A null result keeps the previous list; the adapter is refreshed either way. The
         * same list is kept in infoBeans so list clicks can look titles up by position.
         */
        protected void handleSuccess(Message msg) {
            OnlineApiService.MyJSONObject myJSONObject = (OnlineApiService.MyJSONObject) msg.getData().get(
                    "jsonObject");
            JSONObject json = myJSONObject.getObj();
            //获取数据
            List<HotspotBean> data = service.productCategoryGetHotSpotBeans(json);

            if (data != null) {
                adapter.setInfoBeans(data);
                //维持一份数据和适配器
                infoBeans = data;
            }
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * 热词 listview 的adapter
     */
    private class HotSpotAdapter extends BaseAdapter {

        /**
         * 热词
         */
        private List<HotspotBean> infoBeans;


        /**
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            // No rows until setInfoBeans gets a list.
            return infoBeans != null ? infoBeans.size() : 0;
        }

        /**
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            // Without data it returns the position as a string, e.g. "3" for position 3.
            return infoBeans != null ? infoBeans.get(position).getTitle()
                    : "" + position;
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 如果为空
            if (convertView == null) {
                // 数据初始化
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.online_product_category_activity_listview_row, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.text.setBackgroundDrawable(null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cleared first so a recycled row whose new title is null does not keep the old title.
            holder.text.setText("");
            // 如果热词信息不为空
            if (infoBeans != null) {
                // 获取标题
                String content = infoBeans.get(position).getTitle();
                if (content != null)
                    holder.text.setText(content);
            }
            return convertView;
        }

        /**
         * 内部类
         *
         * @ClassName: ViewHolder
         */
        private class ViewHolder {

            /**
             * 显示字段的控件
             */
            TextView text;

        }

        /**
         * 设置热词列表数据项
         */
        public void setInfoBeans(List<HotspotBean> infoBeans) {
            this.infoBeans = infoBeans;
        }


    }

    /**
     * Cached views of one category grid cell, stored as the cell's tag by GridViewAdapter.getView.
     */
    class ViewHolder {
        ImageView image;
        ImageView ulTag;
        TextView name;
        TextView pinpai1;
        TextView pinpai2;
    }

    /**
     * @ClassName: HotspotBean
     * @Description: 摘要数据结果的对象
     */

    public static class HotspotBean implements Bean {

        /**
         * 标题
         */
        private String title;

        /**
         * Read by the hot-word row and by the list click handler as the search keyword.
         */
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


    }

    //点击图标
    private void clickIcon(int type, int position) {
        //判断点击的是否是超极本
        if ("超极本".equals(menuList.get(position).getTittle())) {
            // Set only when the tapped title is the ultrabook category.
            isUltrabookCategory = true;
        } else {
            isUltrabookCategory = false;
        }
        // The ultrabook, tablet and camcorder titles go to the brand screen using the first child
        // menu, so these categories need at least one child. The alias is the child URL with the
        // catalog prefix and every slash removed: a URL of that prefix followed by "notebook/"
        // gives "notebook".
        String tittle = menuList.get(position).getTittle();
        if (tittle.equals("超极本") || tittle.equals("平板电脑") || tittle.equals("摄像机")) {
            Intent itemMenuIntent = new Intent(OnlineProductCategoryActivity.this,
                    OnlineBrandCategoryActivity.class);
            Bundle itemBundle = new Bundle();
            itemBundle.putString("name", tittle);
            itemBundle.putString("alias", ((ProductMenu) menuList.get(position).getChildren().get(0)).getUrl().replace("http://product.catalog.example/", "").replace("/", ""));
            itemBundle.putString("brand_id", ((ProductMenu) menuList.get(position).getChildren().get(0)).getSid());
            itemBundle.putBoolean("isUltrabookCategory", isUltrabookCategory);
            itemMenuIntent.putExtras(itemBundle);
            startActivity(itemMenuIntent);

        } else {
            // Other categories go to the item-menu screen with their title and their position in
            // menuList.
            Intent itemMenuIntent = new Intent(OnlineProductCategoryActivity.this,
                    OnlineProductItemMenuActivity.class);
            Bundle itemBundle = new Bundle();
            itemBundle.putString("name", menuList.get(position).getTittle());
            itemBundle.putInt("position", position);
            itemBundle.putBoolean("isUltrabookCategory", isUltrabookCategory);
            itemMenuIntent.putExtras(itemBundle);
            startActivity(itemMenuIntent);
        }
    }

    /**
     * Loads the recommended brand names per category into tuijianMap, then refreshes the adapter
     * chosen by its single string parameter.
     */
    class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String tuijianurl = Config.getInterface("intf-product-brand-nametop");
            try {
                // Downloads the brand-name interface through the cached download helper and reads
                // the file back as a JSON string.
                File file = HttpUtils.downloadWithCache(tuijianurl, 1, 3600, false);
                String tuijianStr = HttpLoad.getJsonStrByFile(file);
                JSONObject tuijianObj = new JSONObject(tuijianStr);
                // An empty JSON object makes names() null; the generic catch then ends the load
                // with the map unchanged.
                JSONArray names = tuijianObj.names();
                int len = names.length();
                // Each top-level key must hold an array; a non-array value throws JSONException
                // and stops the loop, keeping the entries already added.
                for (int i = 0; i < len; i++) {
                    tuijianMap.put(names.getString(i), tuijianObj.getJSONArray(names.getString(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The parameter is returned even when loading failed, so the grid is refreshed either
            // way and shows whatever entries were added.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result1) {
            // "index" refreshes the category grid; any other value refreshes diyAdapter.
            if (result1.equals("index")) {
                productAdapter.notifyDataSetChanged();
            } else {
                diyAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result1);
        }
    }
}
