/*
 * Shows the article titles for one product. onCreate builds a request address from a configured
 * interface plus the "productId" extra, starts one asynchronous GET and attaches an InfoAdapter.
 * When the response arrives, myHandler merges it through OnlineApiService.handleJson into artlInfo
 * and itemInfos, adds the new items to count and hands the item list to the adapter. The adapter
 * reports count as its row count. Tapping a row opens InformationArticleActivity with that
 * article's id. The static context and service fields are set in onCreate before the request
 * starts, so the callbacks can rely on them.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleInfomation;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArticleInfoActivity extends BaseActivity {

    private static final String TAG = ArticleInfoActivity.class.getSimpleName();

    /**
     * Static and reassigned by every onCreate; myHandler uses it to parse each response.
     */
    private static OnlineApiService service;

    private ListView listview;
    private InfoAdapter adapter;

    /**
     * Static reference to the most recently created instance; the click listener builds intents
     * with it and the adapter inflates rows with it.
     */
    private static Context context;
    /**
     * Request address built by initJSONUrl; stays null when the configured interface is absent.
     */
    private static String jsonUrl;

    /**
     * Set only after a successful parse, so showToast cannot report "no data" while the first load
     * is still running.
     */
    private boolean hasDownLoad;

    /**
     * Running total of received items; InfoAdapter.getCount returns it, so it alone decides how
     * many rows the list shows.
     */
    private int count;

    private int pageCount;

    private ProgressBar progsBar;

    private LinearLayout footLayout;

    /**
     * Passed into handleJson together with artlInfo on every response.
     */
    private List<ArticleInfomation.ListItemInfo> itemInfos = new ArrayList<ArticleInfomation.ListItemInfo>();

    private ArticleInfomation artlInfo;

    /**
     * Receives the result of loadData's request; both callbacks end by hiding the progress bar.
     */
    private JsonHttpResponseHandler myHandler = new JsonHttpResponseHandler() {

        @Override
        public void onFailure(Throwable error, String content) {
            progsBar.setVisibility(View.GONE);
            SimpleToast.showNetworkException(getApplicationContext());
        }

        @Override
        public void onSuccess(int statusCode, JSONObject jsonObject) {

            if (jsonObject != null) {
                // handleJson gets the previous artlInfo and itemInfos and returns the object whose
                // item list feeds both the adapter and the click handler.
                artlInfo = service.handleJson(jsonObject, artlInfo, itemInfos);

                // The count is added to, not assigned, so it totals across responses; e.g. a first
                // response with 10 items gives count 10 and 10 rows.
                count += artlInfo.getListItemInfo().size();
                hasDownLoad = true;
                // If count is still 0 after a response, this shows the "no data" toast.
                showToast();

                Log.v(TAG, "size = " + count);
                if (pageCount != 0) {
                    pageCount = Integer.valueOf(artlInfo.getPageCount());
                }

                System.out.println(pageCount);
                // The adapter keeps this list and reads titles from it by position.
                adapter.setBeans(artlInfo.getListItemInfo());
                adapter.notifyDataSetChanged();
            }
            else {
                // A null body is reported as a JSON error, not a network error.
                SimpleToast.showJsonException(getApplicationContext());
            }
            progsBar.setVisibility(View.GONE);

        }

    };

    /**
     * Appends productId to the configured address as is, and uses the base address unchanged when
     * the extra is absent. The intent must carry extras, because bund is dereferenced without a
     * check.
     */
    private void initJSONUrl() {
        jsonUrl = Config.getInterface("intf-product-article-info");
        if (jsonUrl != null) {
            Bundle bund = getIntent().getExtras();
            String productId = bund.getString("productId");
            if (productId != null) {
                jsonUrl += productId;
            }
            Log.v(TAG, "jsonUrl = " + jsonUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both statics must be set before loadData runs, because the response callback parses with
        // service.
        context = this;
        service = OnlineApiService.getInstance(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.online_product_information);

        initJSONUrl();

        listview = (ListView) findViewById(R.id.list);
        LayoutInflater ll = LayoutInflater.from(this);
        // The footer is inflated without a parent, and its footer_layout child is hidden. Passing
        // false to addFooterView makes the footer unselectable, so item clicks never report its
        // position.
        View view = ll.inflate(R.layout.information_list_footer, null);
        footLayout = (LinearLayout) view.findViewById(R.id.footer_layout);
        footLayout.setVisibility(View.GONE);
        listview.addFooterView(view, null, false);

        progsBar = (ProgressBar) findViewById(R.id.online_product_list_loadprogress);

        loadData();

        // The bar becomes visible once the request has started, and either callback hides it
        // again.
        progsBar.setVisibility(View.VISIBLE);

        adapter = new InfoAdapter();
        listview.setAdapter(adapter);

        setListViewOnItemClick(listview);
    }

    private void loadData() {
        CacheParams params = new CacheParams(1, 60 * 60, false);
        AsyncHttpClient.getHttpClientInstance().get(this, jsonUrl, params, myHandler);
    }

    /**
     * 在ListView中添加item的点击事件
     * @param listview
     */
    private void setListViewOnItemClick(ListView listview) {
        // 设置文章的监听
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, InformationArticleActivity.class);
                // The position indexes artlInfo's item list directly. Rows only exist once count
                // is above 0, which happens after a response has set artlInfo.
                String articleUrlId = artlInfo.getListItemInfo().get(position).getId();
                if (articleUrlId != null) {
                    intent.putExtra("id", articleUrlId);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the toast only when a response has arrived with no items. onResume calls it too, so
     * the message appears again when the user returns.
     */
    private void showToast() {
        if (count == 0 && hasDownLoad) {
            SimpleToast.show(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "车系终端-文章");
        showToast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    /**
     * The row count comes from the outer count field, not from infoBeans. setTextView skips any
     * position past the end of the list, so the text of those rows is left unchanged.
     */
    public class InfoAdapter extends BaseAdapter {

        private List<ArticleInfomation.ListItemInfo> infoBeans;

        public InfoAdapter() {
            super();
        }

        public InfoAdapter(List<ArticleInfomation.ListItemInfo> infoBeans) {
            this.infoBeans = infoBeans;
        }

        public int getCount() {
            return count;
        }

        /**
         * Returns the position itself, not the item.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView textView;

            public ViewHolder(View v) {
                textView = (TextView) v.findViewById(R.id.text);
            }

            public void setTextView(int position) {
                if (infoBeans != null && infoBeans.size() > position) {
                    // Every element is cast to Bean to read its title, so the list items must
                    // implement Bean.
                    Bean bean = (Bean) infoBeans.get(position);
                    if (bean != null) {
                        textView.setText(bean.getTitle());
                    }
                }
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                // The new row is tagged with its ViewHolder so that recycled rows reuse the
                // TextView found here.
                convertView = LayoutInflater.from(context).inflate(R.layout.information_layout,
                        null);
                convertView.setMinimumHeight(60);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setTextView(position);
            return convertView;
        }

        public void setBeans(List<ArticleInfomation.ListItemInfo> beans) {
            this.infoBeans = beans;
        }

    }

}
