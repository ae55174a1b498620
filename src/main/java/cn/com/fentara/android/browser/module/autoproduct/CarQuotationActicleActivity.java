/*
 * Shows a paged list of quotation articles for one car series, filtered by the area stored in
 * preferences, and opens an article when a row is tapped. onCreate reads the series id, builds the
 * request URL, sets up the list with its header and footer, and starts the first load. myHandler
 * then fills the shared articleListInfos list and the adapter count from each response. Scrolling
 * to the footer while idle raises pageNo and fetches the next page, and comparing pageNo with
 * currentPage tells whether a request is still pending. The header button opens the city switch
 * screen, and a RESULT_OK return reloads from page one with the new area.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarSeriesArticleActivity.CarArticleInfo;
import cn.com.fentara.android.browser.module.autoproduct.CarSeriesArticleActivity.CarArticleInfo.CarArticleListInfo;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineApiService;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.PreferencesUtils;
import cn.com.fentara.android.common.utils.Utils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;

import java.util.List;

import org.json.JSONObject;

public class CarQuotationActicleActivity  extends BaseActivity
{

    /**
     * Key passed to Config.getInterface; initJSONUrl appends the series id and the paging query to
     * the base address it returns.
     */
    protected String ASSET_URL_KEY = "intf-product-quotation-article";

    private List<CarArticleInfo.CarArticleListInfo> contentList;

    private ListView articleListView;

    private TextInfoAdapter articleAdapter;

    private OnlineApiService service;

    /**
     * Set when the last successful load produced no articles, so onResume can show the empty-data
     * toast again when the user comes back.
     */
    private boolean shareDataEmptyToast;

    /**
     * Page being requested. It runs one ahead of currentPage while a next-page request is pending,
     * and is reset to currentPage on failure.
     */
    private int pageNo = 1;

    /**
     * Total pages from the last response. It stays 1 until a response gives a usable value, and
     * while it is 1 the scroll listener never asks for a second page.
     */
    private int pageCount = 1;

    /**
     * Single backing list for the adapter rows and the item click handler; each new page is
     * appended to it, and it is cleared only when the same page is loaded again.
     */
    private List<CarArticleInfo.CarArticleListInfo> articleListInfos = Collects.newArrayList();

    /**
     * Holds the application context set in onCreate; the adapter inflates rows with it and the
     * click handler builds its intent with it.
     */
    private static Context context;

    /**
     * Adapter position of the last visible row, updated on every scroll and read once scrolling
     * stops.
     */
    private int lastItemPos = 0;

    /**
     * Last page whose response was accepted. cleanList moves it up to pageNo on success, so pageNo
     * equal to currentPage means no request is in flight.
     */
    private int currentPage = 1;

    private String jsonUrl;

    private LinearLayout footLayout;

    private String carSerialId;

    private ProgressBar progsBar;

    /**
     * Keeps the city switch screen from being opened twice; it is set on click and cleared in
     * onResume.
     */
    private boolean isToCarCitySwitch;

    private String cityName;

    private String areaId = "";

    private Button quotationBtn;

    /**
     * Handles every list request of this screen; both callbacks hide the progress bar and choose
     * the footer state by comparing pageNo with pageCount.
     */
    private JsonHttpResponseHandler myHandler = new JsonHttpResponseHandler()
    {

        @Override
        public void onFailure( Throwable e, String responseString )
        {
        	// On failure the footer stays in the layout as INVISIBLE while pages remain, so its
        	// space is kept. It is removed only on the last page.
        	// The failed page is requested again on the next scroll.
        	pageNo = currentPage;
        	if ( pageNo >= pageCount )
			{
				footLayout.setVisibility(View.GONE);
			}else{
				footLayout.setVisibility(View.INVISIBLE);
			}
        	progsBar.setVisibility(View.GONE);
            SimpleToast.showNetworkException(getApplicationContext());
        }

        @Override
        public void onSuccess( int statusCode, JSONObject response )
        {
            CarArticleInfo carArticleInfo = service.getCarArticleInfo(response);
            // pageCount changes only when the response gives a non-empty value other than the text
            // null; otherwise the previous count is kept.
            String pageCount2 = carArticleInfo.getPageCount().toLowerCase();
            if (pageCount2 != null && !pageCount2.equals("") && !pageCount2.equals("null"))
            {
                pageCount = Integer.valueOf(carArticleInfo.getPageCount());
            }
            // Clears the list when the same page is loaded again, or records the new page so its
            // rows are appended after the earlier ones.
            cleanList();
            articleListInfos.addAll(carArticleInfo.getCarArtleListInfos());
            
            for (CarArticleListInfo info : articleListInfos)
            {
            	Logs.v("tracer", info.getTitle());
            }
            // The adapter reports this stored count, not the list size, so it must be set before
            // notifyDataSetChanged.
            articleAdapter.count = articleListInfos.size();
            shareDataEmptyToast = false;
            if(articleListInfos.size() == 0)
            {
                shareDataEmptyToast = true;
                SimpleToast.show(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT);
            }
            articleAdapter.notifyDataSetChanged();
            // With pageCount 3, pages 1 and 2 leave the footer showing as a loading row, and page
            // 3 removes it.
            if(pageNo >= pageCount)
            {
                footLayout.setVisibility(View.GONE);
            }
            else
            {
                footLayout.setVisibility(View.VISIBLE);
            }
            progsBar.setVisibility(View.GONE);
        };
    };

    /**
     * Called only from onSuccess, before the new rows are added. Example: after page 1 loads,
     * scrolling sets pageNo to 2 while currentPage is 1, so page 2 is appended and currentPage
     * becomes 2; a reload with both at 1 clears the old rows first.
     */
    private void cleanList()
    {
        if(currentPage == pageNo)
        {
            if (articleListInfos != null)
            {
                articleListInfos.clear();
            }
        }
        else
        {
            currentPage = pageNo;
        }
    }

    /**
     * Reads the series id from the launching intent only while none is set; later calls keep the
     * value already held.
     */
    private void getCarSerialId()
    {
        if(carSerialId == null)
        {
            String id = getIntent().getExtras().getString("carSerialId");
            if (id != null)
            {
                carSerialId = id;
            }
        }
    }
    
    /**
     * Reads the chosen city and area from the shared preferences, falling back to a default city
     * name and an empty area, and shows the city on the header button. quotationBtn must already
     * have been returned by initTitle.
     */
    private void getCityAndId()
    {
    	cityName = PreferencesUtils.getPreference(this, "pcauto_quote", "CityName", "广州");
    	areaId = PreferencesUtils.getPreference(this, "pcauto_quote", "areaId", "");
    	quotationBtn.setText(cityName);
    }

    private void initFootView()
    {
        View footView = LayoutInflater.from(this).inflate(R.layout.information_list_footer, null);
        // Passing isSelectable false keeps taps on the footer from reaching the item click
        // handler.
        articleListView.addFooterView(footView, null, false);
        footLayout = (LinearLayout)footView.findViewById(R.id.footer_layout);
        footLayout.setVisibility(View.GONE);// 默认不可见
    }

    private void initHeadView()
    {

        RelativeLayout headl = (RelativeLayout)findViewById(R.id.header);
        // Gives the header full width, content height and zero margins.
        LinearLayout.LayoutParams headLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headLayoutParam.setMargins(0, 0, 0, 0);
        headl.setLayoutParams(headLayoutParam);
        headl.setVisibility(View.VISIBLE);
        // title处设置
        quotationBtn = initTitle("行情文章");
        // 给Title设置按钮行为
        setListener(quotationBtn);
        // Must run after initTitle, since it writes the city name onto the button returned there.
        getCityAndId();
        quotationBtn.setText(cityName);
        quotationBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the URL from the configured base each time, so only the current pageNo appears in
     * the query; updateJsonUrl then adds the area. Example: series id 123 on page 2 gives the base
     * followed by 123?pageNo=2&pageSize=10, then the areaId parameter.
     */
    private void initJSONUrl()
    {
        // 装载数据源
        jsonUrl = Config.getInterface(ASSET_URL_KEY);
        if(jsonUrl != null)
        {
            jsonUrl += carSerialId + "?" + "pageNo=" + pageNo + "&" + "pageSize=" + 10;
            Logs.v("tracer","jsonUrl = "+ jsonUrl);
        }
        updateJsonUrl();
    }
    
    // 初始化列表、页头和页脚
    private void initListView()
    {
        
        articleListView = (ListView)findViewById(R.id.car_series_article_act_listview);
        
        ( (RelativeLayout)findViewById(R.id.header) ).setVisibility(View.GONE);
        
        initHeadView();
        
        // 设置footView;
        initFootView();
        
        // 生成适配器 设置adapter
        articleAdapter = new TextInfoAdapter();
        articleListView.setAdapter(articleAdapter);
        // listview 设置点击行为
        setListViewOnItemClick(articleListView);
        
        setListViewOnScrollListener(articleListView);
        
        progsBar = (ProgressBar)findViewById(R.id.car_series_article_loadprogress);
        
    }

    /**
     * Shows the header, sets its title text and returns the header button hidden; a null or empty
     * title throws IllegalArgumentException.
     */
    private Button initTitle( String titleStr )
    {
        if(Utils.nullStrToEmpty(titleStr).equals(""))
        {
            throw new IllegalArgumentException("titleStr为空");
        }
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.header);
        titleLayout.setVisibility(View.VISIBLE);
        Button quotationBtn = (Button)findViewById(R.id.btn);
        ( (TextView)titleLayout.findViewById(R.id.text) ).setText(titleStr);
        quotationBtn.setVisibility(View.GONE);
        return quotationBtn;
    }

    /**
     * Starts an asynchronous GET of the current jsonUrl, so jsonUrl must be built first; the
     * result arrives in myHandler.
     */
    private void loadData()
    {
        CacheParams cacheParams = new CacheParams(1, 3600, false);
        AsyncHttpClient.getHttpClientInstance().get(this, jsonUrl, cacheParams, myHandler);
    }

    // listView 行为
    private void setListViewOnItemClick( ListView articleListView )
    {
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick( AdapterView<?> parent, View views, final int position, long id )
            {
                Intent intent = new Intent(context, InformationArticleActivity.class);
                // Positions map straight onto articleListInfos because the list has no header
                // view; for a position outside the list the article screen opens without an id
                // extra.
                if (articleListInfos != null && articleListInfos.size() > position)
                {
                    intent.putExtra("id", articleListInfos.get(position).getId());
                }
                startActivity(intent);
            }
        });
    }

    // 滚动到底部时加载下一页
    private void setListViewOnScrollListener( ListView newsListView )
    {
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
            {
            	// The count includes the footer row when it is in view, since the footer is part
            	// of the ListView's own positions.
            	lastItemPos = firstVisibleItem + visibleItemCount - 1;
            }
            
            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState )
            {
            	// lastItemPos counts the footer row, so it equals the adapter count only when the
            	// footer is in view. For example, with 10 articles the footer sits at position 10.
            	// Then firstVisibleItem 5 plus 6 visible rows gives 5 + 6 - 1 = 10. The next page
            	// is requested only once scrolling has stopped, pages remain and no request is pending.
            	if ( lastItemPos == articleAdapter.getCount() && pageNo == currentPage
						&& pageNo < pageCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
				{
					// pageNo now runs ahead of currentPage, which blocks further requests until
					// the response arrives or a failure resets it.
					pageNo++;
					if ( pageNo > pageCount  )
					{
						footLayout.setVisibility(View.GONE);
					}else{
						// Rebuilds the URL with the new page number and the current area before
						// loading.
						initJSONUrl();
						footLayout.setVisibility(View.VISIBLE);
						loadData();
					}
				}
            }
        });
    }
    
    private void setListener(final View quotationBtn)
    {
    	quotationBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {
            	// Opens the city switch screen only once, passing the series id and the quote key;
            	// the button stays disabled until onResume enables it again.
            	if(!isToCarCitySwitch)
            	{
            		Intent intent = new Intent(CarQuotationActicleActivity.this,CarCitySwitchActivity.class);
            		intent.putExtra("productId", carSerialId);
                    intent.putExtra("url-key", "quote");
            		if(contentList != null && !contentList.isEmpty())
            		{
            			contentList.clear();
            		}
                    isToCarCitySwitch = true;
                    startActivityForResult(intent, Activity.RESULT_FIRST_USER);
                    quotationBtn.setClickable(false);
            	}
            }
        });    
    }
    
    /**
     * Applies the stored area to the current URL again and loads it.
     */
    private void update()
    {
        updateJsonUrl();
        loadData();
    }
    
    
    private void updateJsonUrl()
    {
        // Reads the area again from preferences so that a change made on the city screen is picked
        // up.
        areaId = PreferencesUtils.getPreference(getApplicationContext(), "pcauto_quote", "areaId", "");
        // Strips any earlier areaId, numeric or empty, before appending, so repeated updates keep a single
        // areaId parameter. For example, "...&pageSize=10&areaId=3" with a stored "5" becomes
        // "...&pageSize=10&areaId=5".
        jsonUrl = jsonUrl.replaceAll("&areaId=\\d*", "");
        jsonUrl += "&areaId=" + areaId;
        Logs.v("CarQuotationActicleActivity", "jsonUrl = " + jsonUrl);
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        // Reloads from the first page with the newly stored area. Because currentPage equals pageNo,
        // cleanList replaces the list instead of appending to it.
        if (resultCode == RESULT_OK)
        {
        	progsBar.setVisibility(View.VISIBLE);
            getCityAndId();
            Logs.v("CarQuotationActicleActivity", "cityName = " + cityName);
            pageNo = 1;
            currentPage = 1;
            // initJSONUrl and update both apply the area, and the stripping in updateJsonUrl
            // leaves a single areaId parameter.
            initJSONUrl();
            update();
            progsBar.setVisibility(View.GONE);
        }
    }

    /**
     * 用list存放数据 此类中提供getCount() getItem(int position) getItemId(int position)
     * getView(int position, View convertView, ViewGroup parent)
     */
    class TextInfoAdapter extends BaseAdapter
    {
        // 自定义的viewHolder控件
        private class ViewHolder
        {
            TextView title, price, commentNum;
            
            public ViewHolder( View view )
            {
                title = (TextView)view.findViewById(R.id.car_serials_article_listview_title);
                price = (TextView)view.findViewById(R.id.car_serials_article_listview_price);
                commentNum = (TextView)view.findViewById(R.id.car_serials_article_listview_comment);
            }
            
            /**
             * Fills the row from articleListInfos at position. A position past the list leaves the
             * texts cleared by setAdmin, and a comment count of "0" is replaced by a fixed prompt
             * text.
             */
            void setAdapterInfo( int position, ViewHolder holder )
            {
                if (articleListInfos != null)
                {
                	String num = "";
                    if( articleListInfos.size()>position )
                    {
                    	holder.title.setText(articleListInfos.get(position).getTitle());
                    	holder.price.setText(articleListInfos.get(position).getChannel());
                    	num = articleListInfos.get(position).getCommentNum();
                    }
                    if(num != null && num.equals("0"))
                    {
                    	holder.commentNum.setText("抢沙发");
                    }
                    else
                    {
                    	holder.commentNum.setText(num);
                    }
                }
            }
            
            // 初始化
            void setAdmin( int position, ViewHolder holder )
            {
            	// Clears recycled rows before they are filled, so text from an earlier position
            	// cannot remain.
            	holder.title.setText("");
            	holder.price.setText("");
            	holder.commentNum.setText("");
            }
        }
        
        /**
         * Row count set by myHandler after each load; it starts at 0, so the list shows no rows
         * until the first response arrives.
         */
        int count;
        
        @Override
        public int getCount()
        {
            return count;
        }
        
        @Override
        public Object getItem( int position )
        {
            // Returns the position itself, not an article; callers read articleListInfos directly.
            return position;
        }
        
        @Override
        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {

            ViewHolder holder = null;

            // Inflates a row only when there is none to recycle, and keeps its ViewHolder in the
            // view tag for reuse.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.car_serial_article_listview_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.setAdmin(position, holder);
            holder.setAdapterInfo(position, holder);// 判断空行为中处理

            return convertView;
        }
    }

    @Override
    protected void onResume()
    {
    	// Enables the city button again, as it was disabled when the city screen was opened.
    	this.isToCarCitySwitch = false;
    	quotationBtn.setClickable(true);
    	super.onResume();
    	// 设置toast;
        if (shareDataEmptyToast)
        {
            // Shows the empty-data notice again when the last load returned no articles.
            SimpleToast.show(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT);
        }
        
        Mofang.onResume(this, "车型库-行情文章页");
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // context is set first because the service, the adapter and the click handler all use it.
        // The URL is built before the views, and loadData runs last so the handler finds the
        // adapter, footer and progress bar ready.
        context = getApplicationContext();
        service = OnlineApiService.getInstance(context);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_series_article_activity);
        getCarSerialId();
        initJSONUrl();
        initListView();
        loadData();
    }

}
