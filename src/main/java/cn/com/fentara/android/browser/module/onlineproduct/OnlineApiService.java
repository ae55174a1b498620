/*
 * Gathers the product module's network calls and JSON parsing behind one shared instance that is
 * created on first use. Activities get it through getInstance, which also stores the Context that
 * initMenu later uses to read the menu asset. They then call parsers that turn server JSON, or
 * JSONObjects built in the app, into beans. Comparison state lives in fields: products is static
 * and shared, while typeIds and productImgUrls belong to the instance; addContrastProduct fills
 * them and clearContrastProducts empties them. Selection criteria flow from handleJsonData into
 * selectMaps and selectItems, and createJson turns a chosen map back into a query string.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.model.ArticleInfomation;
import cn.com.fentara.android.browser.model.ProductListViewJavaBean;
import cn.com.fentara.android.browser.model.ProductMenu;
import cn.com.fentara.android.browser.module.autoproduct.CarSeriesArticleActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.exception.DataEmptyException;
import cn.com.fentara.android.common.exception.NetConnectException;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineApiService {

	/**
	 * Read from Config once, when the class loads; getStateFromServer posts the new review form to
	 * this address.
	 */
	private  static String POST_NEW_COMMENT_SCORE = Config.getInterface("intf-product-post-comment");
	/**
	 * Holds the criterion names in the order handleJsonData reads them; a new list replaces it on
	 * each parse, so callers that kept the previous list still see its contents.
	 */
	private List<String> selectItems = null;

	/**
	 * Scratch reference to the options list of the criterion being parsed; each criterion gets a
	 * fresh list, which is then stored in selectMaps.
	 */
	private List<ProductSelectAttribute> lists = null;
	/**
	 * Maps each criterion to its options list, with the cancel entry first; nothing shown here
	 * clears it, so entries from earlier handleJsonData calls stay unless a new key equals an old
	 * one under ProductSelectAttribute's equals.
	 */
	private HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> selectMaps = null;
	/**
	 * Static, so every holder of this class shares one comparison queue; each element is a
	 * one-entry map from product id to name, and null means nothing has been added since the last
	 * clear.
	 */
	private static List<Map<String, String>> products = null;

	// 请求用户自由选型url
	public static String GET_PRODUCT_BRAND_LIST_URL = Config
			.getInterface("intf-product-brand-list");

	public static String GET_SELECTMACHINE_LIST_URL = Config
			.getInterface("intf-product-choose-option-json");

	public static String GET_SELECT_RESULT_URL = Config
			.getInterface("intf-product-choose-search");

	/**
	 * Holds only the map built by the latest addContrastProduct call; the products list keeps
	 * every earlier map.
	 */
	private static Map<String, String> maps = null;

	/**
	 * Set on every getInstance call, so initMenu opens assets through the most recently passed
	 * context.
	 */
	private static Context appContext = null;

	// 只向对外提供唯一实例的对象
	private static OnlineApiService instance = null;

	/**
	 * Filled by initMenu and keyed by each child menu's sid; it stays null until getMenuList has
	 * run, and until then getProductMenu returns null.
	 */
	public static Map<String, ProductMenu> littleItemMenuList = null;

	// 利用Sparsearray这种方式存储List封面图片的大小图url
	public static SparseArray<ImageListDisplayActivity.ImgUrls> imgUrlsMap = new SparseArray<ImageListDisplayActivity.ImgUrls>();

	/**
	 * Image urls for the comparison queue, appended by addContrastProduct and addProductImgUrl in
	 * the order they arrive.
	 */
	private List<String> productImgUrls = new ArrayList<String>();

	/**
	 * A null typeId is skipped, so this list can be shorter than products and the positions in the
	 * two lists need not line up.
	 */
	private List<String> typeIds = new ArrayList<String>();

	/**
	 * Private, so instances come only from getInstance; lists stays null until handleJsonData
	 * runs.
	 */
	private OnlineApiService() {
		selectItems = new ArrayList<String>();
		selectMaps = new HashMap<>();
	}

	 /**
     * 在后台线程下载JSON, 并通过handler发送结果
     * 
     * @param url
     * @param handler
     */
    public static <T extends MyBaseHandler>  void downJSONAndSendHandlerMsg(final String url, final T handler) {

        // Each call creates a new cached pool and submits one task. On success it sends what 291,
        // with the parsed JSON wrapped in MyJSONObject under key jsonObject. The three caught
        // exceptions send empty messages 292, 293 and 294 in that order. The Future, and with it
        // the returned JSONObject, is not kept.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                JSONObject jsonObject = null;
                String response = null;
                try {
                    // 如果服务器返回假数据, 或没返回数据, 返回的response有可能为null
                    response = Utils.getJSONString(url, false);
                    // Obtained before the null check so that a null response still produces a 291
                    // message, only without a data bundle; receivers have to check for the key.
                    Message msg = Message.obtain();
                    if (response != null) {
                        jsonObject = new JSONObject(response);
                        Bundle bundle = new Bundle();
                        // Wrapped because Bundle.putSerializable needs a Serializable and
                        // JSONObject is not one; the receiver unwraps it with getObj.
                        bundle.putSerializable("jsonObject", new MyJSONObject(jsonObject));
                        msg.setData(bundle);
                    }

                    msg.what = 291;
                    handler.sendMessage(msg);

                } catch (NetConnectException e) {
                    // handler通知网络连接失败的情况
                    handler.sendEmptyMessage(292);
                    e.printStackTrace();
                } catch (DataEmptyException e) {
                    // handler通知返回空数据的情况
                    handler.sendEmptyMessage(293);
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.sendEmptyMessage(294);
                    e.printStackTrace();
                }

                return jsonObject;
            }

        });
    }
	
    /** 返回JSON字符串  需要放在后台线程中使用  */
	public static String getJSONString(String url, boolean allow304)
			throws NetConnectException, DataEmptyException {

		// Forwards allow304 unchanged, and both checked exceptions propagate as thrown.
		return Utils.getJSONString(url, allow304);

	}
	
    /**
     * Lets a JSONObject travel inside a Bundle; it only holds and returns the reference it was
     * given.
     */
    public static class MyJSONObject implements Serializable {

        private JSONObject obj;

        public MyJSONObject(JSONObject obj) {
            this.obj = obj;
        }

        public JSONObject getObj() {
            return obj;
        }

    }
    
	/************************************************************
	 * 
	 * 构造产品单例对象
	 * 
	 **********************************************************/
	public static OnlineApiService getInstance(Context context) {
		// The stored context is replaced on every call, even after the instance exists.
		appContext = context;
		if (instance == null) {
			instance = new OnlineApiService();
		}
		return instance;
	}

	/**
	 * Inner class, so its constructor can read the enclosing instance's state. productIds is a
	 * freshly built list, while the other three fields share the service's own lists. Later adds
	 * therefore show through, unless clearContrastProducts nulls products or recycle swaps
	 * productImgUrls.
	 */
	public class ProductVSModel {
		public List<Map<String, String>> productInfos;
		public List<String> productIds;
		public List<String> productImgUrls;
		public List<String> productTypeIds;

		public ProductVSModel() {
			this.productInfos = getContrastProducts();
			this.productIds = getContrastProductId();
			this.productImgUrls = getProductImgUrls();
			this.productTypeIds = getTypeIds();
		}
	}

	public List<String> getTypeIds() {
		return typeIds;
	}

	/**
	 * 添加对比的产品对象
	 * 
	 * @param productId
	 * @param productName
	 * @param typeId
	 */
	public void addContrastProduct(String productId, String productName,
								   String typeId) {

		// A fresh one-entry map per call, so adding the same productId twice puts it in products,
		// and in getContrastProductId's result, twice.
		maps = new HashMap<String, String>();
		maps.put(productId, productName);

		// Recreated here because clearContrastProducts sets the list to null.
		if (products == null) {
			products = new ArrayList<Map<String, String>>();
		}

		products.add(maps);

		if (typeId != null) {
			typeIds.add(typeId);
		}
	}

	public void addContrastProduct(String productId, String productName,
			String typeId, String productImgUrl) {

		addContrastProduct(productId, productName, typeId);

		// A null url is skipped, so productImgUrls may hold fewer entries than products.
		if (productImgUrl != null) {
			productImgUrls.add(productImgUrl);
		}
	}
	
	/**
	 * 添加一个产品图片url
	 */
	public void addProductImgUrl(String productImgUrl) {
		// Unlike the four-argument addContrastProduct, this method appends null too.
		productImgUrls.add(productImgUrl);
	}

	/**
	 * 返回所有选择的产品
	 * 
	 * @return
	 */
	public List<Map<String, String>> getContrastProducts() {
		// Returns the live static list, or null if nothing has been added since the last clear;
		// changes a caller makes to it change the queue.
		return products;
	}

	public List<String> getProductImgUrls() {
		return productImgUrls;
	}

	/**
	 * 获取产品menu的 个性name
	 * @param tinyName
	 * @return
	 */
	public  ProductMenu getProductMenu(String tinyName){
		
		// The map is keyed by each child menu's sid, as read in initMenu.
		if(littleItemMenuList != null){
			return  littleItemMenuList.get(tinyName);
		}
		
		return null;
	}

	/**
	 * 解析城市切换数据, select 数组中 id 与城市名成对排列
	 * 
	 * @param json
	 * @return
	 */
	public List<CitySwitchActivity.CityInfo> citySwitchHandleJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		List<CitySwitchActivity.CityInfo> cityInfos = new ArrayList<CitySwitchActivity.CityInfo>();
		JSONArray array = json.optJSONArray("select");
		// A missing or odd-length array yields an empty list, not null; for example
		// ["1","A","2","B"] gives two CityInfo objects with ids 1 and 2.
		if (array != null && (array.length() & 1) == 0) {
			for (int i = 0; i < array.length(); i += 2) {
				CitySwitchActivity.CityInfo cityInfo = new CitySwitchActivity.CityInfo();
				// The casts require string elements; a numeric id in the array raises
				// ClassCastException.
				cityInfo.setId((String) array.opt(i));
				cityInfo.setCity((String) array.opt(i + 1));
				cityInfos.add(cityInfo);
			}
		}
		return cityInfos;
	}
	
	/**
	 * 返回所有选择 的产品的id,用于参数对比
	 * 
	 * @return
	 */
	public List<String> getContrastProductId() {
		List<String> productNames = new ArrayList<String>();
		List<Map<String, String>> list = getContrastProducts();
		if (list == null || list.isEmpty())
			return productNames;
		Map map = null;
		Set set = null;
		Iterator it = null;
		String productId = "";
		// Each stored map has exactly one entry, so this collects one key, the product id, per
		// added product, in queue order.
		for (int i = 0; i < list.size(); i++) {
			map = (Map) list.get(i);
			set = map.entrySet();
			it = set.iterator();
			while (it.hasNext()) {
				Map.Entry me = (Map.Entry) it.next();
				productId = (String) me.getKey();
				productNames.add(productId);
			}
		}
		return productNames;
	}

/***********************************************************
 *  
 * 键盘选型   JSON 解析
 * 
 * ********************************************************/
	
	/**
	 * 根据url获取HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> 对象
	 * 
	 * @param url
	 * @return
	 * @throws JSONException
	 */
	public HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> handleJsonData(
			String url) throws JSONException {

		// A null url skips all work and returns the current selectMaps, which is an empty map
		// before any successful parse.
		if (url != null) {

			File file = null;

			try {
				// The arguments go straight to HttpUtils.downloadWithCache, where 60 * 60 is 3600;
				// any exception from the download is logged and becomes a null return.
				file = HttpUtils.downloadWithCache(url, 1, 60 * 60, false);

				if (file == null) {
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// A failed download has returned null above, so file is set here.
			String str = HttpLoad.getJsonStrByFile(file);

			// If the file can't be read as text, str is null, parsing is skipped and selectMaps
			// stays as it was.
			if (str != null) {

				JSONObject json = new JSONObject(str);

				// getJSONArray throws JSONException, which this method declares, when criterion is
				// missing or is not an array.
				JSONArray jsonArray = json.getJSONArray("criterion");

				if (jsonArray == null) {
					return null;
				}
				/*
				 * 存放 选择 类别的选项名称 ，eg: 存放 品牌 对应的选项名称 的品牌
				 */
				selectItems = new ArrayList<String>();

				// Each criterion becomes a key attribute holding its name and value; its name is
				// appended to selectItems, and its options list becomes the map value.
				for (int i = 0; i < jsonArray.length(); i++) {
					ProductSelectAttribute attr = new ProductSelectAttribute();
					// The cast requires object elements; any other element type throws
					// ClassCastException.
					JSONObject jobj = (JSONObject) jsonArray.opt(i);

					String name = jobj.optString("name");
					String value = jobj.optString("value");

					attr.setName(name);
					attr.setValue(value);
					
					selectItems.add(name);

					/*************************************************************
					 * 
					 * 初始化 品牌 对应的选项名称 的品牌 对应的选项值
					 * 
					 * eg: 如 联想（LENOVO），安卓（ANDROID） ,苹果（IOS） ,索尼
					 **********************************************************/
					lists = new ArrayList<ProductSelectAttribute>();
					// Throws if a criterion has no cris array, which ends the parse with the
					// criteria already stored left in the map.
					JSONArray jsonArrays = jobj.getJSONArray("cris");

					// Index 0 of every options list is this cancel entry; unlike the server
					// options it gets no count or criId.
					ProductSelectAttribute attrCancel = new ProductSelectAttribute();
					attrCancel.setName("取消选择");
					attrCancel.setValue("取消选择");
					// 第一个 选择 都是 取消选择
					lists.add(attrCancel);

					for (int j = 0; j < jsonArrays.length(); j++) {

						ProductSelectAttribute att = new ProductSelectAttribute();

						JSONObject jsonobj = (JSONObject) jsonArrays.opt(j);

						// optString returns an empty string for a missing key, so absent count,
						// name or value fields become "".
						String count = jsonobj.optString("count");
						String chineName = jsonobj.optString("name");
						String chineValue = jsonobj.optString("value");
						String hasString = jsonobj.optString("criId");

						if(hasString==null){
							
							hasString=jsonobj.optString("cId");
						}	
						String criId = hasString;

						att.setCount(count);
						att.setName(chineName);
						att.setValue(chineValue);
						att.setCriId(criId);
						lists.add(att);
					}
					/********************************************************/

					selectMaps.put(attr, lists);
				}
			}
		}
		// Returns null only when the download fails or gives no file. A null url, or a body that can't be
		// read, returns the existing map unchanged.
		return selectMaps;
	}

	/**
	 * The finder's query for the chosen options: each criterion's value with the criIds of its
	 * chosen options, e.g. {"brand":["12","15"]}; null when nothing is chosen.
	 */
	public String createJson(HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> selected) {
		if (selected == null) {
			return null;
		}
		JSONObject query = new JSONObject();
		try {
			// Keys come out in HashMap iteration order, so the order of names in the output string
			// is not fixed.
			for (Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> entry : selected.entrySet()) {
				JSONArray ids = new JSONArray();
				if (entry.getValue() == null) {
					continue; // an empty choice is stored as null
				}
				for (ProductSelectAttribute option : entry.getValue()) {
					if (option.getCriId() != null && option.getCriId().length() > 0) {
						ids.put(option.getCriId());
					}
				}
				if (ids.length() > 0) {
					// put replaces an existing name, so two criteria with the same value leave
					// only the ids of the one iterated last.
					query.put(entry.getKey().getValue(), ids);
				}
			}
		} catch (JSONException e) {
			return null;
		}
		// An empty object means no criterion had a usable criId, which is reported as null, the
		// same as a null map.
		return query.length() == 0 ? null : query.toString();
	}

/***********************************************************
 * 
 * 用户评价分数  发表评论
 * 
 * ********************************************************/

/**
 * 发表全新点评, 返回 [stats, msg]
 * @param productId
 * @param score
 * @param title
 * @param content
 * @param uid
 * @return
 */
public String[] postNewCommentScore(String productId,String score, String title, String content,
		String uid) {
	String[] str = new String[2];
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	nvps.add(new BasicNameValuePair("productId", productId));	
	nvps.add(new BasicNameValuePair("score", score));
	nvps.add(new BasicNameValuePair("title", title));
	// advantage and deficiency are always sent with the same fixed text; only summary carries the
	// user's content.
	nvps.add(new BasicNameValuePair("advantage", "暂无"));
	nvps.add(new BasicNameValuePair("deficiency", "暂无"));
	nvps.add(new BasicNameValuePair("summary", content));

	// str[0] holds the status code and str[1] the body, which is empty unless the POST got 200 or
	// 201.
	str = getStateFromServer(POST_NEW_COMMENT_SCORE, uid, nvps);
	// Both slots stay null when the body isn't a JSON object; for example, the empty body of a
	// failed request throws inside new JSONObject, and that is only logged.
	String result[] = new String[2];
	try {
		if(str != null && str.length > 0){
			JSONObject obj = new JSONObject(str[1]);
			// optString gives empty strings when stats or msg is absent, so a reply that parses
			// but lacks them returns ["", ""].
			String statsStr = obj.optString("stats");
			String msg = obj.optString("msg");
			result[0] = statsStr;
			result[1] = msg;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

	return result;
}

/**
 * 请求数据,参数为nvps<br>
 * str[0],返回状态,"0":成功,"1":请求服务器错误,"2"表示其他错误<br>
 * str[1]数据源,没请求到返回空字符串
 * 
 * @param url
 * @param uid
 * @param nvps
 * @return
 */
private String[] getStateFromServer(String url, String uid,
		List<NameValuePair> nvps) {
	// Both slots start empty, so an unlisted status such as 500 returns ["", ""], which is neither
	// "0", "1" nor "2".
	String[] str = new String[2];
	str[0] = "";
	str[1] = "";
	HttpPost httpPost = new HttpPost(url);

	if (uid != null) {
		// The session goes in a cookie named common_session_id; a null uid sends the request
		// without any cookie.
		httpPost.addHeader("Cookie", "common_session_id=" + uid);
	}
	try {
		if (nvps != null) {
			// Form-encoded as UTF-8 so that non-ASCII titles and content keep their characters; a
			// null nvps posts with no body.
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		}

		HttpResponse httpResponse = HttpUtils.getHttpClient().execute(httpPost);
		int stateCode = httpResponse.getStatusLine().getStatusCode();

		// 201 and 200 both count as success, and only then is the body read; 408 maps to "1", the
		// same as an IOException.
		if (stateCode == HttpStatus.SC_CREATED
				|| stateCode == HttpStatus.SC_OK) {
			str[0] = "0";
			HttpEntity httpEntity = httpResponse.getEntity();
			str[1] = EntityUtils.toString(httpEntity);
		} else if (stateCode == 408) {
			str[0] = "1";
		}

	} catch (IOException e) {
		str[0] = "1";
		e.printStackTrace();
	} catch (Exception e) {
		// Any exception that isn't an IOException yields "2".
		str[0] = "2";
		e.printStackTrace();
	} finally {
		// Runs in every case and releases the connection; on success the body has already been
		// copied into str[1].
		httpPost.abort();
	}
	return str;
}


/**************************************************************
 * 
 *  结束参数化     清除对比参数
 * 
 * ***********************************************************/


	public List<String> getSelectItems() {
		// Returns the list from the latest handleJsonData parse, or the empty list the constructor
		// made if none has run.
		return selectItems;
	}

	/**
	 * 清除参数对比队列中的产品
	 */
	public void clearContrastProducts() {
		// Emptied before being nulled, so a ProductVSModel or caller still holding the old list
		// sees it empty as well.
		if (products != null) {
			products.clear();
		}
		typeIds.clear();
		productImgUrls.clear();
		products = null;
	}

	/**
	 * Replaces only productImgUrls; products and typeIds stay as they are, and lists handed out
	 * earlier keep their contents.
	 */
	public void recycle() {
		// After recycle, the old image url list is released and a new empty one is used.
		productImgUrls = new ArrayList<String>();
	}

	

/**************************************************************
 * 
 * 
 *    	  	  图片 					     											
 *  
 * 
 * *************************************************************/

	/**
	 * 将大小图的路径封装到它对应的index中
	 * @param json
	 * @param index
	 */
	private void getSmallPathAndBigPath(JSONObject json, int index) {

		ImageListDisplayActivity.ImgUrls img = new ImageListDisplayActivity.ImgUrls();
		img.setBigPath(json.optString("bigPath"));
		img.setSmallPath(json.optString("smallPath"));
		// Entries are keyed by array position, so a later, shorter list leaves the higher indices
		// from an earlier parse in the static map.
		imgUrlsMap.put(index, img);
	}

	/**
	 * 将解析完的数据视图更新
	 */
	public SparseArray<ImageListDisplayActivity.ImgUrls> getImgUrlsMap() {
		// Returns the static SparseArray itself, which every caller shares.
		return imgUrlsMap;
	}

    /**
     * 解析产品列表图片数据(获取大图和小图的url)
     * 
     * @param json
     */
    public void handleImgListJSON(JSONObject json) {
        // json must be non-null; a missing or non-array data key leaves imgUrlsMap unchanged.
        JSONArray array = json.optJSONArray("data");

        if (array != null) {
            int len = array.length();

            for (int i = 0; i < len; i++) {
                getSmallPathAndBigPath(array.optJSONObject(i), i);
            }
        }
    }

    
    /**
     * JSON图片列表数据解析.(解析出大小图片路径)
     * 
     * @param url
     */
    public void downProductImgJSON(String url) throws NetConnectException, DataEmptyException, JSONException {
        // Does the same parse as handleImgListJSON after fetching the JSON; NetConnectException
        // and DataEmptyException from the fetch reach the caller unchanged.
        String str = Utils.getJSONString(url, false);
        JSONObject json = null;
        JSONArray array = null;

        // Utils.getJSONString may return null, which is reported as a JSONException.
        if (str == null) {
            throw new JSONException("empty response");
        }
        json = new JSONObject(str);
        array = json.optJSONArray("data");

        if (array != null) {
            int len = array.length();

            for (int i = 0; i < len; i++) {
                getSmallPathAndBigPath(array.optJSONObject(i), i);
            }
        }
    }
    
/**********************************************************
 * 
 * 
 * 	选购宝典   JSON 解析
 * 
 * ********************************************************/
    
    /** 
     * 获取品牌内容
     * 此处只取分类类型及数量
     * */
    private List<ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean> handleBrandClassifyJSONArrayInfo (JSONArray jsonArray)
    {
    	int totalCount = jsonArray.length();
    	List<ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean> listData = new ArrayList<ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean>();
    	for(int i = 0 ; i < totalCount ; i++)
    	{
    		JSONObject jsonObject = (JSONObject)jsonArray.optJSONObject(i);
    		// Elements that aren't objects are skipped, so the result can be shorter than the
    		// array.
    		if(jsonObject != null)
    		{
    			listData.add(getBrandClassifyJSONArrayInfo(jsonObject));
    		}
    	}
    	
    	return listData;
    }
    
    private ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean getBrandClassifyJSONArrayInfo (JSONObject jsonObject)
    {
    	ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean brandPartBeans = new ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean();
    	brandPartBeans.setName(jsonObject.optString("name"));
    	// optInt gives 0 when num is missing or not numeric.
    	brandPartBeans.setNum(jsonObject.optInt("num"));
    	brandPartBeans.setSid(jsonObject.optString("sid"));
    	return brandPartBeans;
    }
    
    /**
     * 选购宝典搜索结果头部json解析
     * @param json
     * @return
     */
    public ProductSearchResultActivity.BrandClassifyBean getBrandClassifyInfo(JSONObject json)
    {
    	//头部的数据
    	ProductSearchResultActivity.BrandClassifyBean brandClassifyBean = new ProductSearchResultActivity.BrandClassifyBean();
    	// kw becomes the brand text and total the count; when missing they become "" and 0.
    	brandClassifyBean.setBrand(json.optString("kw"));
    	brandClassifyBean.setTotalCount(json.optInt("total"));
    	JSONArray jsonArray = json.optJSONArray("types");
    	List<ProductSearchResultActivity.BrandClassifyBean.TypeInfoBean> brandPartBeans = null;
    	if(jsonArray != null)
    	{
    		brandPartBeans = handleBrandClassifyJSONArrayInfo(jsonArray);
    	}
    	// When types is absent setInfoBeans is not called, so the bean keeps the default its class
    	// gives.
    	if(brandPartBeans != null)
    	{
    		brandClassifyBean.setInfoBeans(brandPartBeans);
    	}
    	return brandClassifyBean;
    }

	/** 返回三级页面数据 从本地产生的JSONArray构造对象 */
	private List<ArticleInfomation.ListItemInfo> handleJsonListItem(JSONObject json,
			List<ArticleInfomation.ListItemInfo> listInfo) {
		
		// A null item returns null without touching listInfo; handleJson's loop ignores the return
		// value, so that item is simply skipped.
		if (json == null) {
			return null;
		} else {
			if (listInfo == null) {
				listInfo = new ArrayList<ArticleInfomation.ListItemInfo>();
			}
			ArticleInfomation.ListItemInfo listItemInfo = new ArticleInfomation.ListItemInfo();
			listItemInfo.setChannel(json.optString("channel"));
			listItemInfo.setId(json.optString("id"));
			listItemInfo.setImage(json.optString("image"));
			listItemInfo.setTitle(json.optString("title"));
			listInfo.add(listItemInfo);
		}
		return listInfo;
	}
	
	 /**
     * 主动构造出来的JSON 的 处理
     * @param json
     * @param articleInfomation
     * @param listInfo
     * @return
     */
	public ArticleInfomation handleJson(JSONObject json,
			ArticleInfomation articleInfomation,
			List<ArticleInfomation.ListItemInfo> listInfo) {
		if (json == null) {
			return null;
		} else {
			articleInfomation = new ArticleInfomation();
			// Every paging field is read as a string, and missing keys become empty strings.
			articleInfomation.setTotal(json.optString("total"));
			articleInfomation.setPageCount(json.optString("pageCount"));
			articleInfomation.setPageNo(json.optString("pageNo"));
			articleInfomation.setPageSize(json.optString("pageSize"));
			articleInfomation.setProductId(json.optString("productId"));
			JSONArray array = json.optJSONArray("articleList");
			if (array != null) {
				final int len = array.length();
				if (listInfo == null) {
					listInfo = new ArrayList<ArticleInfomation.ListItemInfo>();
				}
				for (int i = 0; i < len; i++) {
					// Items are appended to the caller's listInfo, or to a new list when it was
					// null.
					handleJsonListItem((JSONObject) array.opt(i), listInfo);
				}
			}
			// When articleList is absent, listInfo is set exactly as passed, which may be null.
			articleInfomation.setListItemInfo(listInfo);
		}
		return articleInfomation;
	}
	
	private CarSeriesArticleActivity.CarArticleInfo.CarArticleListInfo getArticleListInfo(JSONObject jsonObj) {
		CarSeriesArticleActivity.CarArticleInfo.CarArticleListInfo info = new CarSeriesArticleActivity.CarArticleInfo.CarArticleListInfo();
		// A null element still yields an empty info object, so the output list has one entry per
		// array index.
		if (jsonObj != null) {
			info.setChannel(jsonObj.optString("channel"));
			info.setCommentNum(jsonObj.optString("commentNum"));
			info.setId(jsonObj.optString("id"));
			info.setImage(jsonObj.optString("image"));
			info.setTitle(jsonObj.optString("title"));
		}
		return info;
	}
	
	/**
	 * 返回汽车系列的文章数组info
	 * @param jsonArray
	 * @return
	 */
	private List<CarSeriesArticleActivity.CarArticleInfo.CarArticleListInfo> getArticleListInfos(JSONArray jsonArray) {
		List<CarSeriesArticleActivity.CarArticleInfo.CarArticleListInfo> list = null;
		// A missing data array returns null, and getCarArticleInfo then leaves its list unset.
		if (jsonArray == null) {
			return null;
		}
		int len = jsonArray.length();
		list = Collects.newArrayList();
		JSONObject jsonObj = null;
		for (int i = 0; i < len; i++) {
			jsonObj = jsonArray.optJSONObject(i);
			list.add(getArticleListInfo(jsonObj));
		}
		return list;
	}
	
	/**
	 * 解析汽车系列文章数据
	 * @param jsonObj
	 * @return
	 */
	public CarSeriesArticleActivity.CarArticleInfo getCarArticleInfo(JSONObject jsonObj) {
		CarSeriesArticleActivity.CarArticleInfo info = new CarSeriesArticleActivity.CarArticleInfo();
		// jsonObj must be non-null, because it is used right away, unlike in the helpers.
		info.setPageCount(jsonObj.optString("pageCount"));
		info.setPageNo(jsonObj.optString("pageNo"));
		info.setPageSize(jsonObj.optString("pageSize"));
		JSONArray array = jsonObj.optJSONArray("data");
		List<CarSeriesArticleActivity.CarArticleInfo.CarArticleListInfo> list = this.getArticleListInfos(array);
		if (list != null) {
			info.setCarArtleListInfos(list);
		}
		return info;
	}

	/**************************************************************************
	 * 
	 * 
	 * 	数据类分析
	 * 
	 * 
	 * ************************************************************************/
	/**
	 * 三级产品页面头部菜单
	 */
	public List<ProductMenu> menuList;

	/**
	 * 初始化本地菜单menu 创建MENU TREE
	 */
	private void initMenu() {

		// Both collections are rebuilt on every call, so each getMenuList re-reads the asset and
		// replaces littleItemMenuList entirely.
		menuList = new ArrayList<ProductMenu>();
		littleItemMenuList = new HashMap<String, ProductMenu>();

		try {
			// Reads menu.config through the context stored by getInstance; an IO or JSON failure
			// is logged and leaves the menus holding only what was added before it.
			InputStream inputStream = appContext.getAssets().open("menu.config");
			String temp = FileUtils.readTextInputStream(inputStream);
			JSONObject jsonObject = new JSONObject(temp);

			JSONArray array = jsonObject.optJSONArray("homeDirectory");

			int len = array.length();
			
			for (int i = 0; i < len; i++) {

				JSONObject subObject = array.optJSONObject(i);
				ProductMenu menuItem = new ProductMenu();

				menuItem.setTittle(subObject.optString("title"));
				menuItem.setImage(subObject.optString("image"));
				
				JSONArray subArray = subObject.optJSONArray("childs");

				int subLen = subArray.length();
				List<ProductMenu> subList = new ArrayList<>();

				for (int j = 0; j < subLen; j++) {
					JSONObject object = subArray.optJSONObject(j);
					ProductMenu menu = new ProductMenu();
					menu.setTittle(object.optString("title"));
					menu.setUrl(object.optString("url"));
					menu.setSid(object.optString("sid"));
					// The alias is the url with the fixed catalog prefix removed and then every
					// slash removed, so the prefix followed by phone/ gives phone; a url without
					// that prefix only loses its slashes.
					menu.setAlias(object.optString("url")
							.replace("http://product.catalog.example/", "")
							.replace("/", ""));
					
					// Keyed by sid, so when two children share a sid only the later one stays in
					// this lookup map, though both stay in their parent's children.
					littleItemMenuList.put((String)object.optString("sid"), menu);
					subList.add(menu);
				}

				menuItem.setChildren(subList);
				menuList.add(menuItem);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Not cached: every call rebuilds the menu from the asset.
	 */
	public List<ProductMenu> getMenuList() {
		initMenu();
		return menuList;
	}
    
	/********************************************************************
	 * 数据类分析 选购宝典列表请解析
	 ****************************************************************/
	
	/**
	 * 解析热点分类
	 * @param jsonObject
	 * @return
	 */
	public List<OnlineProductCategoryActivity.HotspotBean> productCategoryGetHotSpotBeans(JSONObject jsonObject){
		
		JSONArray jsonArray = null;
		
		List<OnlineProductCategoryActivity.HotspotBean> hotspotBeans = new ArrayList<OnlineProductCategoryActivity.HotspotBean>();
		
		// jsonObject must be non-null; a missing words array gives an empty list.
		jsonArray = jsonObject.optJSONArray("words");
		
		if(jsonArray != null){
			
			for(int i = 0 ;i < jsonArray.length(); i++){
				
				// Each element is cast to JSONObject, and only its name becomes the bean's title.
				hotspotBeans.add(handleJSONObject((JSONObject)jsonArray.opt(i)));
			}
		}
		return hotspotBeans;
	}

	/**
	 * 解析请求分类json数据
	 * @param jsonObject
	 * @return
	 */
	private OnlineProductCategoryActivity.HotspotBean handleJSONObject(JSONObject jsonObject) {

		OnlineProductCategoryActivity.HotspotBean hotspotBean = new OnlineProductCategoryActivity.HotspotBean();
		
		hotspotBean.setTitle(jsonObject.optString("name"));
		
		return hotspotBean;
	}
	
	
	/**********************************************************************
	 * 
	 * 
	 * 				列表数据 JSON 解析
	 * 
	 * 
	 ***************************************************************************/
	
	/**
	 * 批量设置处理JSONArray 中的 JSONOBEJECT ，并且更新ADAPTER
	 */
	 public abstract static class ProductListViewActJSONParse {
	        
			/**
			 * The bean whose listViewDatas, pageCount and total this parser writes.
			 */
			private ProductListViewJavaBean javaBean;
	        
	        /**
	         * 每条ITEM数据填入ProductListBean对象中
	         * 放入ProductListViewJavaBean中  泛型操作
	         * @param jsonArray
	         * @param index
	         * @return
	         */
	        private ProductListBean parseJSONArray(JSONArray jsonArray,int index){
	        	
	        	ProductListBean bean = null;
	        	
	        	// The bean is built by ProductListViewActivity.setFlagForSuperNotebookInBean from
	        	// the raw object, and the fields below are then set on it.
	        	JSONObject jsonObject = (JSONObject)jsonArray.opt((int)index);
	        	
                bean = ProductListViewActivity.setFlagForSuperNotebookInBean(jsonObject);
	            bean.setId(jsonObject.optInt("id"));
	          
	            // 热卖新品
	            bean.setHotNew(jsonObject.optInt("hotNew"));
	            // 设置图片
	            bean.setIdxPic(jsonObject.optString("idxPic"));

	            // 表头属性, 成对的 名称:值, 最多取3条
	            List<String> items = new ArrayList<String>();
	            JSONArray itemsArray = jsonObject.optJSONArray("items");

				if (null != itemsArray && 0 != itemsArray.length()) {
					
					// i advances twice per pass to read name and value pairs:
					// ["CPU","i5","RAM","8G"] gives "CPU:i5" and "RAM:8G". The loop stops at three
					// pairs, and an odd last name is paired with the empty string optString
					// returns past the end.
					for (int i = 0; i < itemsArray.length(); i++) {
						
					    items.add(itemsArray.optString(i++) + ":" + itemsArray.optString(i));
						
						if (items.size() == 3) {
							break;
						}
					}
					bean.setItems(items);
				}

	            // 手机显示"敬请期待"
	            bean.setNoPriceMsg(jsonObject.optString("noPriceMsg"));
	            // 价格
	            bean.setPrice(jsonObject.optDouble("price"));
	            // 产品名称
	            bean.setShortName(jsonObject.optString("shortName"));
	            // 图片地址
	            bean.setUrl(jsonObject.optString("url"));
	            
				return bean;
	        }
	        
	       /**
	        * 
	        *  构造      传入JAVA 集合BEAN和列表集合
	        */
	        public  ProductListViewActJSONParse(ProductListViewJavaBean javaBean,List<ProductListBean> listViewDatas){
	        	// Installs the caller's list into javaBean, so parsed items go into the same list
	        	// the adapter shows.
	        	this.javaBean = javaBean;
	        	this.javaBean.listViewDatas = listViewDatas;
	        }
	        /**
	         * 添加数据到Adapter的数据List中
	         * @param bean
	         */
	        private void addListViewData(ProductListBean bean){
	        	
	        	// Locking on the list makes adds from parsers that share it run one at a time;
	        	// contains uses ProductListBean's equals, so beans equal under it are added only
	        	// once.
	        	synchronized (javaBean.listViewDatas) {
	        		
	        		if (!javaBean.listViewDatas.contains(bean)) {
	        			javaBean.listViewDatas.add(bean);
					}
				}
	        }
	        
	        /**
	         * 填充数据到AdapterView的回调函数
	         */
	        public abstract void fillDataforAdapter(int length);
	        

	        /**
	         * 解析静态字段出来
	         * @param jsonObject
	         */
	        public void parseJSON(JSONObject jsonObject){
	        	// pageCount and total become 0 when missing; data must be present, because
	        	// handleJSONArray reads its length directly.
	        	javaBean.pageCount	= jsonObject.optInt("pageCount");
	    		javaBean.total		= jsonObject.optInt("total");
	    		
	    		JSONArray jsonArray = jsonObject.optJSONArray("data");
	    		
	    		handleJSONArray(jsonArray);
	        }


			/**
			 * 处理JSONARRAY数组
			 * @param jsonArray
			 */
			private  void handleJSONArray(JSONArray jsonArray) {

				int len = jsonArray.length();
				
				for (int i = 0; i < len; i++) {
					
					// Each item is added before the end check, so when fillDataforAdapter runs,
					// every item of the page is already in the list.
					addListViewData(parseJSONArray(jsonArray, i));
					handleDataForAdapter(jsonArray, i);
					
				} 
			}
			
			/**
			 * 处理数据视图更新
			 */
			private synchronized void handleDataForAdapter(JSONArray jsonArray,int index){
				
                // Fires once per page, after the last index, with the page's array length; for
                // example, 20 items call fillDataforAdapter(20) after index 19, and an empty data
                // array never calls it.
                if (index == jsonArray.length() -1) {
                    fillDataforAdapter(jsonArray.length());
				}
			}
	        
	    } 
	

}
