/*
 * Shows a list of product-selection criteria, lets the user open a detail screen to choose values
 * for each one, and builds a query URL from those choices. On create, a worker thread loads the
 * criteria through OnlineApiService and posts a message to myMessageHandler, which refreshes the
 * list on the UI thread. When the detail screen returns with result code 2, its static
 * recordSelected map is copied into recordSelectedItems, the rows are redrawn with the chosen
 * values, and an AsyncTask fetches the number of matching results. The query button hands the same
 * URL to ProductListViewActivity.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineProductSelectMachineActivity extends BaseActivity {
    private TextView tittle;
    private Button rightButton;
    private ListView selectMachinetListview;
    private LayoutInflater inflater;
    // 保存从详细页面选择的条件
    private HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> recordSelectedItems = null;
    // 选机条件项列表
    private volatile List<String> selectItems = null;
    // 选机配置信息
    public static HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> productSelectMap = null;
    private FrameLayout app_banner_background;
    // 超能本入口
    private Button superNotebookScan;
    // 超能本布局
    private LinearLayout ultBookLayout;
    // 结果数量
    private TextView userNumber;
    private ProgressBar progressBar;

    /**
     * category and productId come from the launching intent's extras; productId is later replaced
     * by the value the detail screen returns and is appended to both the criteria URL and the
     * result URL.
     */
    private String category = null;
    private String productId = null;
    private ListViewAdapter adapter = null;

    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        setContentView(R.layout.online_product_selectmachine_activity);// 设置布局
        inflater = getLayoutInflater();
        tittle = (TextView) findViewById(R.id.app_banner_title);
        tittle.setText("选机");
        rightButton = (Button) findViewById(R.id.app_banner_right_button);
        rightButton.setText("查询");
        selectMachinetListview = (ListView) findViewById(R.id.product_selectmachine_listview);

        superNotebookScan = (Button) findViewById(R.id.prodcut_selectmachine_barcode_button);
        ultBookLayout = (LinearLayout) findViewById(R.id.online_select_ultbook_layout);
        userNumber = (TextView) findViewById(R.id.online_product_select_use_number);
        progressBar = (ProgressBar) findViewById(R.id.select_mation_progress);
        app_banner_background = (FrameLayout) findViewById(R.id.app_banner_background);
        SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");// 设置头部
        SkinUtils.setSkin(this, rightButton, "app_button_background.png");

        // Empties the detail screen's static selection map so choices from an earlier visit do not
        // reappear; onActivityResult later copies from this same map.
        OnlineProductSelectMachineDetailActivity.recordSelected.clear();
        Bundle b = new Bundle();
        // 从另一个页面接收参数
        b = this.getIntent().getExtras();
        if (b != null) {
            category = b.getString("category");
            productId = b.getString("productId");
        }

        adapter = new ListViewAdapter(this);
        selectMachinetListview.setAdapter(adapter);
        // Until the handler receives message 0, selectItems stays null and getCount returns 0, so
        // the list starts out empty.
        new HandleJson().start();

        // Both branches hide the ultrabook entry button and its layout.
        if (category != null && "ultrabook".equals(category) && Env.appID == 5) {
            superNotebookScan.setVisibility(View.GONE);
            ultBookLayout.setVisibility(View.GONE);
        } else {
            superNotebookScan.setVisibility(View.GONE);
            ultBookLayout.setVisibility(View.GONE);
        }
        // 查询按钮的设置
        rightButton.setOnClickListener(listener);
        // 超能本入口
        superNotebookScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnlineProductSelectMachineActivity.this,
                        UltrabookIdentifyActivity.class);
                intent.putExtra("alias", "ultrabook");
                startActivity(intent);
            }
        });

        // The clicked position indexes selectItems in the same order the adapter shows it; the
        // request code 0 is not checked in onActivityResult, which reacts only to result code 2.
        selectMachinetListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OnlineProductSelectMachineActivity.this,
                        OnlineProductSelectMachineDetailActivity.class);
                intent.putExtra("selectItem", selectItems.get(position));
                intent.putExtra("productId", productId);
                intent.putExtra("category", category);
                startActivityForResult(intent, 0);
            }
        });
    }

    class ViewHolder {
        TextView prodcutSelection; // 条件项名称
        TextView prodcutSelectionDetail; // 手选数据
    }

    /**
     * Reads the outer fields selectItems and recordSelectedItems directly, so after either field
     * changes a call to notifyDataSetChanged is enough to redraw the rows.
     */
    private class ListViewAdapter extends BaseAdapter {

        public ListViewAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return selectItems == null ? 0 : selectItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the criterion name; callers that need the
            // name read selectItems.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its two text views are cached in a
            // ViewHolder tag only when no old row is offered.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.online_product_selectmachine_listviewrow,
                        null);
                holder.prodcutSelection = (TextView) convertView
                        .findViewById(R.id.product_selection);
                holder.prodcutSelectionDetail = (TextView) convertView
                        .findViewById(R.id.product_selectiondetail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            if (selectItems.size() > 0) {
                holder.prodcutSelection.setText(selectItems.get(position));
            }

            // 默认显示“请选择”
            holder.prodcutSelectionDetail.setText("请选择");
            // Looks for the entry whose key name equals this row's criterion and shows the names
            // of its chosen values joined by commas. For example, values A and B build "A,B," and
            // then "A,B" once the last character is cut. A null or empty value list leaves the
            // default text in place.
            if (recordSelectedItems != null && !recordSelectedItems.isEmpty()) {
                for (Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> entry : recordSelectedItems
                        .entrySet()) {
                    if (selectItems.get(position).equals(entry.getKey().getName())) {
                        // 存放list中的每个selectAttribute的name
                        StringBuilder builder = new StringBuilder();
                        List<ProductSelectAttribute> detailSelect = entry.getValue();
                        if (detailSelect != null && detailSelect.size() != 0) {
                            for (int i = 0; i < detailSelect.size(); i++) {
                                builder.append(detailSelect.get(i).getName());
                                builder.append(",");

                            }
                            // 减一是为了把最后那个","去掉
                            builder.setLength(builder.length() - 1);
                            // 实现动态的显示选后的结果
                            holder.prodcutSelectionDetail.setText(builder.toString());
                        }
                    }
                }
            } else {
                holder.prodcutSelectionDetail.setText("请选择");
            }

            return convertView;
        }
    }

    /**
     * Runs off the UI thread. It writes the static productSelectMap and the volatile selectItems,
     * then signals myMessageHandler with what 0 when a map came back, or with what 1 when the map
     * was null or JSON parsing threw. The message is obtained before the call so every path can
     * send it.
     */
    private class HandleJson extends Thread {

        @Override
        public void run() {
            String selectBaseJson = null;
            // 拼接传过来productIdurl
            if (OnlineApiService.GET_SELECTMACHINE_LIST_URL != null) {
                selectBaseJson = OnlineApiService.GET_SELECTMACHINE_LIST_URL;
                // With no productId the bare base URL is used; otherwise the id is appended with
                // no separator, e.g. base + "42".
                if (productId != null) {
                    selectBaseJson = selectBaseJson + productId;
                }
            }

            Message message = myMessageHandler.obtainMessage();
            OnlineApiService serviceTemp = OnlineApiService
                    .getInstance(OnlineProductSelectMachineActivity.this);
            try {
                productSelectMap = serviceTemp.handleJsonData(selectBaseJson);
                selectItems = serviceTemp.getSelectItems();
                // 取到值
                if (productSelectMap != null) {
                    message.what = 0;
                    myMessageHandler.sendMessage(message);
                } else {
                    message.what = 1;
                    myMessageHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                message.what = 1;
                myMessageHandler.sendMessage(message);
            }
        }

    }

    /**
     * Returns null when createJson yields null, and callers treat that as no conditions chosen.
     * Otherwise, with productId "42", the result is the result base + "/42?queryJson=" + the UTF-8
     * URL-encoded JSON; without a productId it is the base + "?queryJson=" + the encoded JSON.
     */
    private String getQueryUrl() {
        String queryBaseJson = null;
        String queryJson = null;
        String allUrl = null;

        if (OnlineApiService.GET_SELECT_RESULT_URL != null) {
            queryBaseJson = OnlineApiService.GET_SELECT_RESULT_URL;
            // 拼接传过来productIdurl
            if (productId != null) {
                queryBaseJson = queryBaseJson + "/" + productId + "?queryJson=";
            } else {
                queryBaseJson = queryBaseJson + "?queryJson=";
            }
        }
        queryJson = OnlineApiService.getInstance(this).createJson(recordSelectedItems);

        if (queryJson != null) {
            try {
                // Encoding stops characters in the JSON text, such as braces, quotes or Chinese
                // names, from breaking the query string.
                queryJson = URLEncoder.encode(queryJson, "UTF-8");
                allUrl = queryBaseJson + queryJson;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return allUrl;
    }

    /**
     * resultCode 为 2 时，取回详细页面选择的条件和产品Id，刷新列表并查询符合条件的结果数
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String allUrl = null;

        if (resultCode == 2) {
            productId = data.getStringExtra("productId");
            // A new map is filled with put, so a later clear() on the detail screen's map does not
            // empty it; the value lists themselves are the same objects, not copies.
            recordSelectedItems = new HashMap<ProductSelectAttribute, List<ProductSelectAttribute>>();
            for (Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> entry : OnlineProductSelectMachineDetailActivity.recordSelected
                    .entrySet()) {

                recordSelectedItems.put(entry.getKey(), entry.getValue());
            }
            // Redraws the rows so each criterion shows the values just chosen in place of the
            // default text.
            adapter.notifyDataSetChanged();

            allUrl = getQueryUrl();
            if (allUrl == null) {
                userNumber.setText("请选择筛选条件");
            } else {
                StringBuilder url_builder = new StringBuilder();

                if (allUrl != null) {
                    // The count request adds paging and ordering parameters to the query URL; only
                    // the "total" field of its response is used.
                    allUrl = allUrl + url_builder.append("&pageNo=1").append("&orderId=1").toString();
                    new MyAsyncTask().execute(allUrl);
                }
            }
        }
    }

    /**
     * Handles only the banner's right button. It sends the query URL and the category (as alias)
     * to the product list screen, or shows a toast asking the user to choose conditions when no
     * URL could be built.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.app_banner_right_button) {

                String allUrl = getQueryUrl();
                if (allUrl != null) {
                    Intent intent = new Intent();
                    intent.setClass(OnlineProductSelectMachineActivity.this,
                            ProductListViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectResultUrl", allUrl);
                    bundle.putString("alias", category);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    // 从对比页的添加入口进入时，查询后关闭本页面
                    Logs.v("selectmachine", "isAddLayoutClick = " + ProductVsActivity.isAddLayoutClick(), true);
                    // When this screen was opened from the comparison page's add entry, it closes
                    // after launching the results so returning skips the selection screen.
                    if (ProductVsActivity.isAddLayoutClick()) {
                        finish();
                    }
                } else {
                    Toast toast = Toast.makeText(OnlineProductSelectMachineActivity.this, "请选择条件!",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        }
    };

    // 处理消息
    Handler myMessageHandler = new Handler() {
        // The handler is created while the activity is constructed on the UI thread, so this
        // method runs there and can touch views posted from the HandleJson thread.
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // The criteria loaded: hide the spinner and let the adapter pick up the new
                // selectItems.
                case 0:
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                // The map was null or parsing failed: hide the spinner and show the
                // network-failure string; the list stays empty.
                case 1:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            OnlineProductSelectMachineActivity.this,
                            OnlineProductSelectMachineActivity.this
                                    .getString(R.string.hit_network_failure), Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Reports this page's pause to Mofang; onResume reports the matching resume with the page
        // label "产品库-选机".
        Mofang.onPause(OnlineProductSelectMachineActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(OnlineProductSelectMachineActivity.this, "产品库-选机");
    }

    class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Starts as an empty string, so any failure while downloading or parsing returns ""
            // instead of null, and onPostExecute can call equals on it safely.
            String totalNumber = "";
            String url = params[0];
            try {
                // The response body is parsed as a JSON object, and optString also returns "" when
                // "total" is absent.
                String jsonStr = HttpLoad.getJsonStrByFile(HttpUtils.downloadWithCache(url, 1, 3600, false));
                JSONObject rootJSon = new JSONObject(jsonStr);
                totalNumber = rootJSon.optString("total");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalNumber;
        }

        @Override
        protected void onPostExecute(String result) {
            // A total of exactly "1000" gets a plus sign, showing "共有1000+个结果符合条件"; an empty
            // result from a failed load shows "共有个结果符合条件".
            if (result.equals("1000")) {
                userNumber.setText("共有" + result + "+个结果符合条件");
            } else {
                userNumber.setText("共有" + result + "个结果符合条件");
            }

            super.onPostExecute(result);
        }
    }

}
