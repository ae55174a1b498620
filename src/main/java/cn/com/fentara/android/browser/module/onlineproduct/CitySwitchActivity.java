/*
 * Lets the user pick a city from a list and then finishes with RESULT_OK. City data comes from a
 * "cityJson" extra when one is present, and is parsed at once. Otherwise it is downloaded from the
 * product quote interface through OnlineApiService and delivered to MyHandler. The chosen
 * position, name and id are stored in preferences under prefName. Each row's tick image follows
 * the stored name, or 广州 when no stored name matches. Subclasses can change the layout, the
 * parsing, the preference name and the row styling. The addAlphabet and setGPSCity hooks run after
 * a downloaded list is shown. Several fields are static, so every instance shares them.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.utils.PreferencesUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CitySwitchActivity extends BaseActivity {

    private static final String TAG = "CitySwitchActivity";

    /**
     * Created as a TextAdapter in initView; protected so subclasses can notify or replace it.
     */
    protected BaseAdapter adapter;
    protected ListView listView;
    private ProgressBar progsBar;
    /**
     * Built in initView around the progress bar; receives download results and parse failures.
     */
    private MyBaseHandler mHandler;

    /**
     * Backing list of the adapter, replaced as a whole by parseJSONObject or setCityInfos. While
     * it is null the adapter shows no rows.
     */
    private List<CityInfo> cityInfo;

    protected String jsonUrl;
    /**
     * The static fields from here on are shared, so the instance created last sets productId,
     * context and prefName for all.
     */
    private static String productId;
    private static Context context;
    private static String prefName;

    protected int layoutResId;

    /**
     * Index of the ticked row. Every getView recomputes it from preferences, so it follows the
     * stored city and not only the last tap.
     */
    private static int lastPos = -1;

    /**
     * The tick image from the previous handleYesImg call.
     */
    private static ImageView lastYesImg;

    public static boolean isFirstDegreeSelect = true;

    /**
     * 为提供子类重写的空方法
     */
    protected void addAlphabet() {
    }
    
    protected void setPrefName(String pName) {
        prefName = pName;
    }
    
    protected void setCityInfos(List<CityInfo> cityInfoList) {
        cityInfo = cityInfoList;
    }
    
    /**
     * Like addAlphabet, this hook runs only after a downloaded list has been parsed and shown; it
     * is empty here.
     */
    protected void setGPSCity() {
    }

    /**
     * Returning false gives each new row the list-item background drawable.
     */
    protected boolean isListViewSetCornel() {
        return true;
    }

    /**
     * Runs in onCreate before setContentView, so an override must set layoutResId here.
     */
    protected void initLayoutResId() {
        layoutResId = R.layout.online_product_city_switch_activity;
    };

    /**
     * Returns an empty string while no name has been set.
     */
    protected String getPrefName() {
        if (prefName != null) {
            return prefName;
        }
        return "";
    }

    /**
     * A non-empty "cityJson" extra is parsed at once and the bar is hidden. The raw string is
     * returned, so onCreate downloads only when it is null; an empty string leads to neither
     * parsing nor a download.
     */
    private String initJSONStr() {
        Intent intent = getIntent();
        Bundle bund = intent.getExtras();
        String jsonStr = bund.getString("cityJson");

        if (jsonStr != null && !jsonStr.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                if (progsBar.getVisibility() == View.VISIBLE) {
                    progsBar.setVisibility(View.GONE);
                }

                parseJSONObject(jsonObject);
            } catch (JSONException e) {
                // A parse failure goes to mHandler as an empty message instead of being thrown.
                mHandler.sendEmptyMessage(293 + 1);
            }
        }

        return jsonStr;
    }

    /**
     * 解析JSONObject
     * 
     * @param jsonObject
     */
    protected void parseJSONObject(JSONObject jsonObject) {
        cityInfo = OnlineApiService.getInstance(context).citySwitchHandleJSON(jsonObject);
    }

    /**
     * Appends productId and the query fmt=json&area=true to the quote interface address, and
     * stores productId in the shared static field.
     */
    protected void initJSONUrl() {
        jsonUrl = Config.getInterface("intf-product-quote");
        if (jsonUrl != null) {
            Bundle bund = getIntent().getExtras();
            productId = bund.getString("productId");
            if (productId != null) {
                jsonUrl = jsonUrl + productId + "?fmt=json&area=true";
            }
            Log.v(TAG, "jsonUrl = " + jsonUrl);
        }
    }

    private class MyHandler extends MyBaseHandler {

        protected MyHandler(Context context, ProgressBar progsBar) {
            super(context, progsBar);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        protected void handleSuccess(Message msg) {
            // The result arrives wrapped as a MyJSONObject under "jsonObject" in the message data.
            // A missing wrapper or a missing inner object is treated as an empty result.
            OnlineApiService.MyJSONObject mo = (OnlineApiService.MyJSONObject) msg.getData().get("jsonObject");
            JSONObject obj = null;
            if (mo != null) {
                obj = mo.getObj();
            }

            if (obj != null) {
                parseJSONObject(obj);
                adapter.notifyDataSetChanged();
                // Zero parsed cities produces a "no related city" toast, but the hooks below still
                // run.
                if (adapter.getCount() == 0) {
                   SimpleToast.show(getApplicationContext(), "没有相关城市", Toast.LENGTH_SHORT);
                }
                progsBar.setVisibility(View.GONE);
                // These hooks run only on this download path, never for JSON taken from the intent
                // extra.
                addAlphabet();
                setGPSCity();
            }
            else {
                // Passed to MyBaseHandler's handling of an empty result.
                super.handleJsonEmpty();
            }
        }

    }

    private void handleJSON(String jsonUrl) {
        Logs.v("devuser", "jsonUrl = " + jsonUrl);
        // OnlineApiService.downJSONAndSendHandlerMsg downloads the address and posts the outcome
        // to mHandler.
        OnlineApiService.downJSONAndSendHandlerMsg(jsonUrl, mHandler);
    }

    private void initView() {
        TextView mTitle = (TextView) this.findViewById(R.id.title);
        SkinUtils.setSkin(this, mTitle, "app_banner_background.png");

        listView = (ListView) findViewById(R.id.citySwitchListView);
        adapter = new TextAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is saved before finishing. The result intent carries no data, so
                // the choice is kept only in preferences under prefName.
                rememberPos(position);

                Intent intent = new Intent(context, OnlineQuoteActivity.class);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        progsBar = (ProgressBar) findViewById(R.id.online_product_city_switch_loadprogress);
        // mHandler must exist before initJSONStr runs, because a parse failure there sends it a
        // message.
        mHandler = new MyHandler(this, progsBar);
    }

    /**
     * Stores the position together with that entry's name and id; e.g. tapping row 3 stores
     * lastPos 3 plus row 3's CityName and areaId. The adapter is then notified so the ticks are
     * redrawn.
     */
    private void rememberPos(int pos) {
        lastPos = pos;
        PreferencesUtils.setPreferences(this, prefName, "lastPos", lastPos);

        PreferencesUtils.setPreferences(this, prefName, "CityName", cityInfo.get(lastPos).getCity());
        PreferencesUtils.setPreferences(this, prefName, "areaId", cityInfo.get(lastPos).getId());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned first, because rows are inflated with it and the click listener builds its
        // intent with it.
        context = this;
        super.onCreate(savedInstanceState);

        initLayoutResId();
        this.setContentView(layoutResId);
        initView();

        // This must follow initView, because initJSONStr uses progsBar and mHandler.
        String jsonStr = initJSONStr();
        if (jsonStr == null) {
            initJSONUrl();
            handleJSON(jsonUrl);
        }
        
        // Rows and rememberPos read prefName, so it has to be set before either of them runs.
        setPrefName("pcauto_car_serial_or_car_type");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "产品库-城市选择");
        // Redrawn on resume so the ticks match whatever preferences hold now.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Holds a city name, its id and an optional character that is shown before the name.
     */
    public static class CityInfo {
        private String city;
        private String id;
        private String character;

        public String getCity() {
            return city;
        }

        public String getId() {
            return id;
        }

        public String getCharacter() {
            return character;
        }

        public void setCharacter(String character) {
            this.character = character;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setId(String id) {
            this.id = id;
        }

    }

    class TextAdapter extends BaseAdapter {
        /**
         * The city ticked when no stored name matches.
         */
        private static final String ADMIN_AREA = "广州";

        class ViewHolder {
            TextView textView;

            ImageView imageView;

            public ViewHolder(View v) {
                textView = (TextView) v.findViewById(R.id.city_switch_text);
                textView.setBackgroundDrawable(null);
                textView.setPadding(16, 14, 0, 14);
                imageView = (ImageView) v.findViewById(R.id.city_switch_image_yes);
            }

            public void setTextView(int position, ViewHolder holder) {
                // Positions past the end of the list, or any position while the list is null, get
                // empty text.
                if (cityInfo == null || cityInfo.size() < position + 1) {
                    holder.textView.setText("");
                }
                else {
                    // With a character the text is the character, four spaces and then the city;
                    // e.g. "X" and "Y" give "X    Y".
                    if (cityInfo.get(position).getCharacter() != null) {
                        holder.textView.setText(cityInfo.get(position).getCharacter()
                                + "    " + cityInfo.get(position).getCity());
                    }
                    else {
                        holder.textView.setText(cityInfo.get(position).getCity());
                    }
                }
            }

        }

        /**
         * Reads the stored name from preferences on each call, so once per getView. The loop does
         * not stop at a match, so the last matching index wins. If nothing matches, the last 广州
         * index is used, and -1 if there is none; e.g. [北京, 广州] with no stored name gives 1.
         */
        private int getSelectedPos() {
            String cityName = PreferencesUtils.getPreference(getApplicationContext(), prefName, "CityName", "");

            int pos = -1;
            if (!cityName.equals("")) {
                int size = cityInfo.size();
                for (int i = 0; i < size; i++) {
                    if (cityInfo.get(i).getCity().equals(cityName)) {
                        pos = i;
                    }
                }
            }

            // 设置默认选择的城市
            if (pos == -1) {
                int size = cityInfo.size();
                for (int i = 0; i < size; i++) {
                    if (ADMIN_AREA.equals(cityInfo.get(i).getCity())) {
                        pos = i;
                    }
                }
            }

            return pos;
        }

        private void handleLastSelectYesImg(int position, ViewHolder holder) {
            lastPos = getSelectedPos();
            // At -1 the tick keeps the GONE state that setAdminView has just set.
            if (lastPos != -1) {
                if (position == lastPos) {
                    holder.imageView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.imageView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Clears a recycled row's text and tick before it is filled again, so values from the
         * row's earlier position do not carry over.
         */
        private void setAdminView(ViewHolder holder) {
            holder.textView.setText("");
            holder.imageView.setVisibility(View.GONE);
        }

        public int getCount() {
            return cityInfo == null ? 0 : cityInfo.size();
        }

        public Object getItem(int position) {
            // While the list is null, returns the position as a string.
            return cityInfo == null ? position + "" : cityInfo.get(position).getCity();
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.online_product_city_switch_listview_item, null);

                // Styling happens only when a row is inflated; recycled rows keep it.
                if (!isListViewSetCornel()) {
                    convertView.setBackgroundColor(0xffffffff);
                    convertView.setBackgroundResource(R.drawable.product_menu_list_item_background);
                }

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The order matters: reset first, then set the tick, then the text.
            setAdminView(holder);
            handleLastSelectYesImg(position, holder);
            holder.setTextView(position, holder);
            return convertView;
        }

    }

    /**
     * Toggles the tick between VISIBLE and GONE; any other state is left as it is.
     */
    public static void switchYesImg(TextAdapter.ViewHolder holder) {
        switch (holder.imageView.getVisibility()) {
            case View.VISIBLE:
                holder.imageView.setVisibility(View.GONE);
                break;

            case View.GONE:
                holder.imageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The view's tag must be a TextAdapter.ViewHolder. A different row hides the previous tick and
     * shows its own; the same row again toggles its tick.
     */
    public static void handleYesImg(View view) {
        TextAdapter.ViewHolder holder = (TextAdapter.ViewHolder) view.getTag();

        if (lastYesImg != holder.imageView) {
            lastYesImg.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
        }
        else {
            switchYesImg(holder);
        }

        lastYesImg = holder.imageView;
    }
}
