/*
 * Shows the categories that match a search keyword and opens a product list for the one tapped.
 * onCreate reads the search-type address from Config, and initViews appends the trimmed,
 * URL-encoded keyword as kw and sets up the banner and list. MyHandler is then handed to
 * OnlineApiService.downJSONAndSendHandlerMsg to fetch that address. When handleSuccess gets the
 * JSON, service turns it into a BrandClassifyBean, whose TypeInfoBean list becomes the shared
 * infoBeans field that InfoAdapter reads. Tapping a row starts ProductListViewActivity with that
 * row's sid and a search-result address built from the same keyword.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class ProductSearchResultActivity extends BaseActivity {

    private static final String TAG = ProductSearchResultActivity.class
            .getSimpleName();

    /**
     * Static, so it is shared by every instance; onCreate resets it from Config before initJSONUrl
     * appends the query, so each screen starts from the bare address.
     */
    private static String jsonUrl;
    private TextView brandNameTextView;
    private ProgressBar progsBar;
    private OnlineApiService service;
    private BrandClassifyBean classifyBean;
    /**
     * Null until the first successful response; the adapter and the click listener check for null,
     * so the list shows zero rows until then.
     */
    private List<BrandClassifyBean.TypeInfoBean> infoBeans;
    private InfoAdapter adapter;
    private MyHandler mHandler;
    /**
     * Read from the launching Intent's extras under "keyword" and used both for the first request
     * and for the address passed on when a row is tapped.
     */
    private String keyword;

    /**
     * Must run after setContentView and after jsonUrl is set; progsBar is assigned here, and
     * onCreate passes it to MyHandler only after this returns.
     */
    private void initViews() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.app_banner_background);
        SkinUtils.setSkin(this, layout, "app_banner_background.png");

        brandNameTextView = (TextView) findViewById(R.id.product_classify_search_result_count);
        Bundle bundle = getIntent().getExtras();
        keyword = bundle.getString("keyword");
        initJSONUrl();
        initBannerTitle();
        this.initSearchResultListView();
        
        this.progsBar = (ProgressBar) findViewById(R.id.online_product_list_loadprogress);

    }

    private void initJSONUrl() {
        try {
            // If either the Config address or the keyword is null, jsonUrl is left unchanged.
            if(jsonUrl != null && keyword != null) {
                Log.v(TAG,"keyword = " + keyword);
                // Example: keyword " thin book " is trimmed to "thin book" and appended as
                // "?kw=thin+book"; non-ASCII characters become UTF-8 percent escapes.
                jsonUrl = jsonUrl + "?kw=" + URLEncoder.encode(keyword.trim(),"UTF-8");
                Log.v(TAG,jsonUrl);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void initBannerTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.app_banner_title);
        String title = "搜索结果";
        titleTextView.setText(title);

        Button refreshBtn = (Button) findViewById(R.id.app_banner_right_button);
        refreshBtn.setVisibility(View.GONE);
    }

    /**
     * service is assigned here and later used by MyHandler.handleSuccess to parse the response, so
     * this must run before the request is sent.
     */
    private void initSearchResultListView() {
        ListView listView = (ListView) findViewById(R.id.online_product_brand_classify_search_result_act_listview);
        adapter = new InfoAdapter();
        listView.setAdapter(adapter);
        service = OnlineApiService.getInstance(this);
        setListViewListener(listView);
    }

    /**
     * Rows come from infoBeans; handleSuccess calls notifyDataSetChanged after replacing that list
     * so the rows are read again.
     */
    private class InfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoBeans != null ? infoBeans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's name; the position-as-text fallback applies only while infoBeans
            // is null, when getCount reports zero rows.
            return infoBeans != null ? infoBeans.get(position).getName() : ("" + position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated once and its two TextViews are cached in a ViewHolder tag;
            // recycled views reuse the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater
                        .from(getApplicationContext())
                        .inflate(
                                R.layout.online_product_brand_classify_listview_row,
                                null);
                holder.nameTxt = (TextView)convertView.findViewById(R.id.online_product_brand_classify_listview_txt_name);
                holder.numTxt = (TextView)convertView.findViewById(R.id.online_product_brand_classify_listview_txt_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both texts are cleared first so a recycled row does not keep the previous row's text
            // when the entry or its name is null.
            holder.nameTxt.setText("");
            holder.numTxt.setText("");
            if(infoBeans != null) {
                if(infoBeans.get(position) != null) {
                    String name = infoBeans.get(position).getName();
                    int number = infoBeans.get(position).getNum();
                    if(name != null) {
                        holder.nameTxt.setText(name);
                    }
                    // Example: num 12 gives "(12款符合条件)".
                    holder.numTxt.setText("(" + number + "款符合条件)");
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameTxt;
            TextView numTxt;
        }
    }

    private void setListViewListener(ListView listView) {
        if(listView != null) {
            listView.setOnItemClickListener(new 
                    android.widget.AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long l) {
                    Intent intent = new Intent(ProductSearchResultActivity.this,
                            ProductListViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is-brand-classify",true);
                    // sid is null only when infoBeans is null; productId is then left out, but
                    // jsonUrl is still passed.
                    String sid = getTypeId(position);
                    if(sid != null) {
                        bundle.putString("productId",sid);
                    }
                   String url = conbineUrl(sid);
                    Log.v(TAG,"from jsonUrl = " + url);
                    bundle.putString("jsonUrl",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                
                private String getTypeId(int position) {
                    String typeId = null;
                    if(infoBeans != null) {
                        typeId = infoBeans.get(position).getSid();
                    }
                    return typeId;
                }
                
                // Builds the address from the "intf-product-search-result" interface; keyword
                // "ipad" gives that address plus "?q=ipad". A null Config entry is returned and
                // passed on as null.
                private String conbineUrl(String sid) {
                    String url = Config.getInterface("intf-product-search-result");
                    if(url != null) {
                        try {
                            url = url + "?q=" + URLEncoder.encode(keyword.trim(),"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    return  url;
                }
            });
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_product_brand_classify_search_result_activity);
        jsonUrl = Config.getInterface("intf-product-search-type");
        this.initViews();

        // progsBar was found in initViews, so the handler gets the real progress bar.
        mHandler = new MyHandler(this,progsBar);
        OnlineApiService.downJSONAndSendHandlerMsg(jsonUrl,mHandler);
    }

    /**
     * Receives the download result; the constructor hands the context and progress bar to
     * MyBaseHandler, and handleSuccess reads the parsed object stored under "jsonObject" in the
     * message data.
     */
    private class MyHandler extends MyBaseHandler {

        protected MyHandler(Context context, ProgressBar progsBar) {
            super(context, progsBar);
        }

        @Override
        protected void handleSuccess(Message msg) {
            OnlineApiService.MyJSONObject myJsonObj = (OnlineApiService.MyJSONObject)msg.getData().get("jsonObject");
            // A missing object or a null parse result leaves the list and count line unchanged.
            if(myJsonObj != null) {
                JSONObject obj = myJsonObj.getObj();
                classifyBean = service.getBrandClassifyInfo(obj);
                if(classifyBean != null) {
                    int count = classifyBean.getTotalCount();
                    // Example: keyword "ipad" with count 5 shows "搜索ipad共5 个结果".
                    brandNameTextView.setText("搜索" + keyword +
                            "共" + count + " 个结果");
                    infoBeans = classifyBean.getInfoBeans();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the Mofang.onResume call below so each visible period of this screen is
        // reported with the label given there.
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this,"产品库-搜索结果");
    }

    /**
     * Filled by service.getBrandClassifyInfo; only totalCount and the info list are read in this
     * screen.
     */
    public static class BrandClassifyBean {

        private String brand;
        private int totalCount;

        private List<TypeInfoBean> infoBeans;

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setInfoBeans(List<TypeInfoBean> infoBeans) {
            this.infoBeans = infoBeans;
        }

        public String getBrand() {
            return brand;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public List<TypeInfoBean> getInfoBeans() {
            return infoBeans;
        }

        /**
         * One result row: name and num are shown, and sid is passed on as productId when the row
         * is tapped.
         */
        public static class TypeInfoBean {
            private String name;
            private int num;
            private String sid;

            public void setName(String name) {
                this.name = name;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public String getName() {
                return name;
            }

            public int getNum() {
                return num;
            }

            public String getSid() {
                return sid;
            }
        }
    }
}
