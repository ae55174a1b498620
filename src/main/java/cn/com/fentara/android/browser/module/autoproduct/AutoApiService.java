/*
 * Fetches vehicle catalogue data as JSON and parses it into model objects: brands, price bands,
 * manufacturers with their series, model lists, photos, search results, dealers and city lists. It
 * also posts series comments as a form. One shared instance comes from getInstance, which also
 * stores the latest Context for file and asset access. Most lookups read through HttpUtils'
 * download cache and get null on failure, while the brand and price lists try a copy in the files
 * directory first, then the cache, then a bundled asset. Handler-taking methods send empty
 * messages 292, 293 or 294 and return null; getBrandList may start a background refresh of the two
 * local copies.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.browser.model.CarBrandInside;
import cn.com.fentara.android.browser.model.CarManufacturer;
import cn.com.fentara.android.browser.model.CarModel;
import cn.com.fentara.android.browser.model.CarPrice;
import cn.com.fentara.android.browser.model.CarResult;
import cn.com.fentara.android.browser.model.CarSerialInfo;
import cn.com.fentara.android.browser.model.CarSerialModel;
import cn.com.fentara.android.browser.model.CarSerialPhoto;
import cn.com.fentara.android.browser.model.CarSerials;
import cn.com.fentara.android.browser.model.Distributor;
import cn.com.fentara.android.browser.model.Photo;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.browser.module.onlineproduct.CitySwitchActivity;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

public class AutoApiService {

	/**
	 * Endpoint addresses are resolved once, when the class loads, by looking these keys up in
	 * Config; several methods append request text directly onto them.
	 */
	public static String GET_BRAND_LIST_URL = Config.getInterface("intf-product-list-json");// 汽车口袋获取品牌列表
	public static String GET_CAR_PRICE_LIST_URL = Config.getInterface("intf-product-price_list");// 汽车口袋获取车价列表
	public static String GET_CAR_SERILAS_LIST_URL = Config.getInterface("intf-product-serial-list-by-price");// 根据价格区间获取车系列表
	public static String GET_CAR_BRAND_INSIDE_LIST_URL = Config.getInterface("intf-product-brand_inside-list");// 根据品牌获取厂商及车系列表

	public static String GET_CAR_MODEL_LIST_URL = Config.getInterface("intf-product-model-list");// 根据车系id获取车型列表
	public static String GET_CAR_SERIAL_PHOTO_URL = Config.getInterface("intf-product-serial-photo");// 根据车系id获取车型图片

	public static String GET_CAR_MODEL_PHOTO_URL = Config.getInterface("intf-product-model-photo");// 根据车型id获取车型图片

	public static String GET_CAR_SERIAL_COMMENT_URL = Config.getInterface("intf-product-post-comment");// 发表车系评论

	public static String GET_SELECT_RESULT_URL = Config.getInterface("intf-product-choose-search");

	/**
	 * Replaced on every getInstance call, so the most recent Context is the one used for the files
	 * directory, the assets and the background refresh thread.
	 */
	private static Context appContext = null;
	private static AutoApiService instance = null;
	public static boolean isContrast = false;

	/**
	 * Each name is shared by the files-directory copy, the bundled asset and the refresh thread,
	 * so all three sources of a list must use the same file name.
	 */
	private static final String configFileName = "product.config";
	private static final String priceFileName = "price.config";

	private AutoApiService() {
	}

	private String getBrandJson() {
		// Brand data comes from the files-directory, cache and asset chain under product.config.
		return getServerJson(appContext, GET_BRAND_LIST_URL, configFileName);
	}

	/**
	 * Counts getInstance calls after the first one; getBrandList starts its background refresh
	 * only when the count is exactly 1, and a failed refresh sets it back to 0.
	 */
	private static int executeCount = 0;

	private String getCarPriceJson() {
		String carpriceUrl = GET_CAR_PRICE_LIST_URL;
		Logs.v("devlog","carpriceUrl = "+carpriceUrl);
		return getServerJson(appContext, carpriceUrl, priceFileName);
	}

	/**
	 * The increment runs before the null test, so the creating call resets the count. Trace: first
	 * call 0 to 1 then back to 0, second call makes 1 (refresh allowed), third makes 2 (no
	 * refresh).
	 */
	public static AutoApiService getInstance(Context appContext) {
		AutoApiService.appContext = appContext;
		executeCount++;
		if (instance == null) {
			executeCount = 0;
			instance = new AutoApiService();
		}
		return instance;
	}
	
	private String getServerJson(Context appContext,String urlString,String fileName){
		String json = null;
		try {
			// The files-directory copy is read first. If there is none, a cached download is used
			// when the cache holds any entry for the URL, whatever its age. Otherwise the asset
			// bundled with the app is read.
			File file = new File(appContext.getFilesDir() + File.separator + fileName);
			if (file.exists()) {
				json = FileUtils.readTextFile(file);
			} else if (HttpUtils.getCacheIgnoreExpire(urlString) != null) {
				// 网络中读取的
				File configFile = HttpUtils.downloadWithCache(urlString, 1, 60 * 60, false);
				json = FileUtils.readTextFile(configFile);
			} else {
				// 程序自带的
				json = FileUtils.readTextInputStream(appContext.getAssets().open(fileName));
			}
		} catch (Exception e) {
			// Any failure on the chosen path falls back to the bundled asset; if the asset also
			// cannot be read, the result stays null.
			try {
				json = FileUtils.readTextInputStream(appContext.getAssets().open(fileName));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return json;
	}
	
	
	/**
	 * Reads through the download cache, forcing a fresh fetch only when isReload is true; any
	 * exception is printed and yields null, which every caller treats as having no data.
	 */
	private String getServerJson(String urlString,boolean isReload){
		String json = null;
		try {

			File configFile = HttpUtils.downloadWithCache(urlString, 1, 60 * 60, isReload);
			json = FileUtils.readTextFile(configFile);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 返回的字符串数组 有两个元素 第一个表示请求情况： 0--成功 1--读取超时 2--其他 第二个表示json字符串
	 * */
	private String[] getStateFromServer(String url, String coomenSession, List<NameValuePair> params) {
		// The result is always a two-element array {state, body}. Status 200 or 201 gives "0" and
		// the response body, and 408 or an IOException gives "1". Any other exception gives "2",
		// and any other status leaves both elements as empty strings.
		String returnJsonStr = "";
		String httpState = "";
		HttpResponse response = null;
		HttpPost post = new HttpPost(url);

		// The session value is sent as the common_session_id cookie; with null, no cookie header
		// is added.
		if (coomenSession != null)
			post.addHeader("Cookie", "common_session_id" + "=" + coomenSession);

		try {
			if (params != null)
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			response = HttpUtils.getHttpClient().execute(post);

			int state = response.getStatusLine().getStatusCode();
			if (state == HttpStatus.SC_CREATED || state == HttpStatus.SC_OK) {
				httpState = "0";
				returnJsonStr = EntityUtils.toString(response.getEntity());
			} else if (state == HttpStatus.SC_REQUEST_TIMEOUT) {
				httpState = "1";
			}
		} catch (IOException e) {
			httpState = "1";
			e.printStackTrace();
		} catch (Exception e) {
			httpState = "2";
			e.printStackTrace();
		} finally {
			// Aborting in finally releases the request on every path; by then any body has already
			// been read into a string.
			post.abort();
		}
		
		return new String[] {httpState,returnJsonStr};

	}

	/**
	 * A null array gives an empty list, not null; elements that are not JSON objects come back
	 * from optJSONObject as null and are skipped.
	 */
	private List<CitySwitchActivity.CityInfo> parseJsonArray(JSONArray json) {
		List<CitySwitchActivity.CityInfo> list = Collects.newArrayList();

		if (json != null) {
			int arraySize = json.length();
			for (int temp = 0; temp < arraySize; temp++) {
				JSONObject object = json.optJSONObject(temp);
				CitySwitchActivity.CityInfo pro = parseJsonObject(object);
				if (pro != null) {
					list.add(pro);
				}
			}
		}
		return list;
	}

	private CitySwitchActivity.CityInfo parseJsonObject(JSONObject json) {
		CitySwitchActivity.CityInfo cityInfo = null;
		if (json == null) {

		} else {
			cityInfo = new CitySwitchActivity.CityInfo();
			// A missing areaId or city becomes an empty string, because optString defaults to one.
			cityInfo.setId(json.optString("areaId"));
			cityInfo.setCity(json.optString("city"));

		}
		return cityInfo;
	}

	/**
	 * 解析升级的 城市选择 Json数据
	 * 
	 * @param json
	 * @return
	 */
	private Map<Character, List<CitySwitchActivity.CityInfo>> parseQuaCitySwitchJSON(JSONObject json) {
		// Only the single-letter keys "A" to "Z" are read, and a letter enters the map only when
		// its array is present and non-empty; a null input gives a null map.
		Map<Character, List<CitySwitchActivity.CityInfo>> map = null;
		if (json == null) {

		} else {
			map = Collects.newHashMap();
			for (char temp = 'A'; temp <= 'Z'; temp++) {
				JSONArray array = json.optJSONArray(String.valueOf(temp));
				if (array != null && array.length() > 0) {
					map.put(temp, parseJsonArray(array));
				}
			}
		}
		return map;
	}

	public List<CarBrand> getBrandList() {
		List<CarBrand> carbrands = null;

		if (0 == 0) {
			String jsonStr = getBrandJson();
			if (jsonStr == null)
				return carbrands;
			try {
				if (jsonStr != null && !jsonStr.trim().equals("")) {
					// Cuts the text down to its outermost braces, adding a brace where one is
					// missing. For example, '"sections":[]}' becomes '{"sections":[]}', and
					// 'ab{"sections":[]}cd' is cut to '{"sections":[]}'.
					int start = jsonStr.indexOf("{");
					if (start < 0) {
						jsonStr = "{" + jsonStr;
						start = 0;
					}
					int end = jsonStr.lastIndexOf("}") + 1;
					if (end <= 0) {
						jsonStr += "}";
						end = jsonStr.length();
					}
					JSONObject object = new JSONObject(jsonStr.substring(start, end));
					// A missing sections key throws before the result list exists, so null is
					// returned; a malformed section later on returns the sections parsed before
					// it.
					JSONArray brandSections = object.getJSONArray("sections");// 拿到brandSections数组
					int brandSectionCount = brandSections.length();// brandSections数组个数
					carbrands = new ArrayList<CarBrand>();

					for (int i = 0; i < brandSectionCount; i++) {
						List<CarBrand> carBrand = new ArrayList<CarBrand>();
						// Each section becomes one CarBrand holding its index letter and rowNum,
						// with that section's brands stored as nested CarBrand entries.
						CarBrand carbrand = new CarBrand();
						JSONArray brandArray = brandSections.getJSONObject(i).getJSONArray("brands");// 拿到每一个brands数组，然后拿到每一个brands数组的个数
						String index = brandSections.getJSONObject(i).optString("index");// 索引字母
						int rowNum = brandSections.getJSONObject(i).optInt("rowNum");
						carbrand.setIndex(index);
						carbrand.setRowNum(rowNum);
						// 拿到carbrand中的brands的个数
						int brandCount = brandArray.length();
						// 循环把brands中的所有的品牌设置到carbrand中
						for (int j = 0; j < brandCount; j++) {
							CarBrand carBrands = new CarBrand();
							carBrands.setId(brandArray.getJSONObject(j).optInt("id"));
							carBrands.setName(brandArray.getJSONObject(j).optString("name"));
							carBrands.setLogo(brandArray.getJSONObject(j).optString("logo"));
							carBrands.setLetter(brandArray.getJSONObject(j).optString("letter"));
							// Position tags mark where a brand sits within its section. One brand
							// gives onlyone and two give first and last; with four brands the tags
							// are first, center, center, last. An empty section adds no brands.
							if (brandCount == 2) {
								if (j == 0)
									carBrands.setPosition("first");
								else if (j == (brandCount - 1))
									carBrands.setPosition("last");
							} else if (brandCount == 1) {
								carBrands.setPosition("onlyone");
							} else {
								if (j == 0)
									carBrands.setPosition("first");
								else if (j == (brandCount - 1))
									carBrands.setPosition("last");
								else
									carBrands.setPosition("center");
							}
							carBrand.add(carBrands);
						}
						carbrand.setCarBrands(carBrand);
						carbrands.add(carbrand);
					}

				} else {
					carbrands = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			carbrands = null;
		}
		// The refresh runs off the calling thread and only replaces the local copies. Brands from
		// it show on a later call; prices show only once the static price cache is empty again, as
		// in a new process.
		if (executeCount == 1) {
			new Thread() {
				@Override
				public void run() {
					try {
						// 加载网络上的数据并缓存到应用目录
						File configFile = HttpUtils.downloadWithCache(GET_BRAND_LIST_URL, 1, 60 * 60, true);
						FileUtils.copyFile(configFile, new File(appContext.getFilesDir() + File.separator + configFileName));
						configFile = HttpUtils.downloadWithCache(GET_CAR_PRICE_LIST_URL, 1, 60 * 60, true);
						FileUtils.copyFile(configFile, new File(appContext.getFilesDir() + File.separator + priceFileName));
					} catch (Exception e) {
						// Resetting lets the next getInstance call raise the count to 1 again, so
						// a later getBrandList can retry the refresh.
						executeCount = 0;
						e.printStackTrace();
					}
				}

			}.start();
		}

		return carbrands;
	}

	/**
	 * Overwritten for each manufacturer that getCarBrandInsideList parses, so afterwards it holds
	 * the last manufacturer's brandName; with a shared instance it reflects whichever call ran
	 * last.
	 */
	private String carBrandName;

	/**
	 * 岛的服务
	 * 
	 * @param parameter
	 *            拼接在地址后的请求参数
	 * @return
	 */
	public List<CarBrandInside> getCarBrandInsideList(String parameter, final MyBaseHandler handler) {

		// Flattens the reply into one list. Each manufacturer gives a header entry flagged with
		// setTag(true) holding its name, followed by one entry per series with id, name, kind,
		// price range, photo and count. Example: manufacturers with 3 and 1 series give 6 entries.
		// parameter is appended unencoded.
		String urlString = GET_CAR_BRAND_INSIDE_LIST_URL + parameter;
		String json = getServerJson(urlString, false);
		List<CarBrandInside> carBrandInside = null;
		if (json == null) {
			handler.sendEmptyMessage(292);
			return carBrandInside;
		}
		try {
			if (json != null && !json.trim().equals("")) {
				JSONObject jsonObject = new JSONObject(json);
				// A reply without manufacturers sends 293 and returns null, while an empty array
				// returns an empty list.
				JSONArray jsonArray = jsonObject.optJSONArray("manufacturers");
				if (jsonArray == null) {
					handler.sendEmptyMessage(293);
					return carBrandInside;
				} else {

					int jsonLength = jsonArray.length();
					carBrandInside = new ArrayList<CarBrandInside>();
					for (int i = 0; i < jsonLength; i++) {
						JSONObject brandjsonObject = (JSONObject) jsonArray.get(i);
						carBrandName = brandjsonObject.optString("brandName");
						String ManufacturersName = brandjsonObject.optString("name");
						CarBrandInside carBrandsManu = new CarBrandInside();
						carBrandsManu.setTag(true);
						carBrandsManu.setName(ManufacturersName);
						carBrandInside.add(carBrandsManu);

						JSONArray jsonArr = brandjsonObject.optJSONArray("serials");
						int jsonLengths = jsonArr.length();
						for (int j = 0; j < jsonLengths; j++) {
							JSONObject brandjsonObjects = (JSONObject) jsonArr.get(j);
							String id = brandjsonObjects.optString("id");
							String name = brandjsonObjects.optString("name");
							String kind = brandjsonObjects.optString("kind");
							String priceRange = brandjsonObjects.optString("priceRange");
							String photo = brandjsonObjects.optString("photo");
							int count = brandjsonObjects.optInt("count");
							CarBrandInside carBrandInside2 = new CarBrandInside();
							carBrandInside2.setName(name);
							carBrandInside2.setId(id);
							carBrandInside2.setKind(kind);
							carBrandInside2.setPriceRange(priceRange);
							carBrandInside2.setPhoto(photo);
							carBrandInside2.setCount(count);
							carBrandInside.add(carBrandInside2);
						}
					}
				}
			}

		} catch (JSONException e) {
			// Only JSON errors are caught here; they send 294 and discard any entries already
			// added.
			handler.sendEmptyMessage(294);
			e.printStackTrace();
			carBrandInside = null;
		}

		return carBrandInside;

	}

	public String getCarBrandName() {
		return carBrandName;
	}

	/**
	 * 解析厂商及其车系数据
	 *
	 * @param jsonObject
	 * @return
	 */
	public List<CarManufacturer> getCarManuAndSerialsByJsonObj(JSONObject jsonObject) {
		// Manufacturers collect in a local list that is assigned only after all have parsed. A
		// manufacturer without a serials array makes getJSONArray throw, giving null rather than a
		// partial result. A missing data array also gives null.
		List<CarManufacturer> manufs = null;
		try {
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (jsonArray != null) {
				List<CarManufacturer> parsed = new ArrayList<CarManufacturer>();
				int jsonLength = jsonArray.length();
				for (int i = 0; i < jsonLength; i++) {
					CarManufacturer manufacturer = new CarManufacturer();
					JSONObject brandjsonObject = jsonArray.optJSONObject(i);
					manufacturer.setManufacturerName(brandjsonObject.optString("manufacturerName"));
					manufacturer.setLetter(brandjsonObject.optString("letter"));
					// The manufacturer logo is read from the photo key.
					manufacturer.setLogo(brandjsonObject.optString("photo"));

					List<CarSerials> lcs = new ArrayList<CarSerials>();
					JSONArray jsonArr = brandjsonObject.getJSONArray("serials");
					int jsonLengths = jsonArr.length();
					for (int j = 0; j < jsonLengths; j++) {
						CarSerials carserials = new CarSerials();
						carserials.setId(jsonArr.optJSONObject(j).optString("id"));
						carserials.setName(jsonArr.optJSONObject(j).optString("name"));
						carserials.setPhoto(jsonArr.optJSONObject(j).optString("photo"));
						lcs.add(carserials);
					}
					manufacturer.setCarSerials(lcs);
					parsed.add(manufacturer);
				}
				manufs = parsed;

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return manufs;
	}

	public String[] getCarModelLogoAndName(String urlString, final MyBaseHandler handler) {

		String json;
		String modelName = "";
		String logo = "";
		
		// urlString is used as given; no data sends 292 and a JSON error sends 294, both returning
		// null, while a blank body gives two empty strings.
		json = getServerJson(urlString, false);
		if (json == null) {
			handler.sendEmptyMessage(292);
			return null;
		}
		try {
			if (json != null && !json.trim().equals("")) {
				JSONObject object = new JSONObject(json);
				modelName = object.optString("modelName");
				logo = object.optString("logo");
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(294);
			e.printStackTrace();
			return null;
		}
		return new String[] { modelName, logo };
	}

	/**
	 * 获取车型图片
	 * 
	 * @param photoNum
	 *            请求数量
	 * @param modelId
	 *            车型id
	 * @return
	 */
	public List<CarSerialPhoto> getCarModelPhotos(int photoNum, String modelId, final MyBaseHandler handler) {
		// Each group in data becomes a CarSerialPhoto with typeId, name, total and its small and
		// big photo addresses. The query carries Num and modelId: photoNum 6 and modelId "123"
		// give ?Num=6&modelId=123.
		String json;
		
		List<CarSerialPhoto> carSerialPhoto = null;
		
		if (GET_CAR_SERIAL_PHOTO_URL != null) {
			String urlStr = GET_CAR_MODEL_PHOTO_URL + "?Num=" + String.valueOf(photoNum) + "&modelId=" + modelId;
			json = getServerJson(urlStr, false);
			
			if (json == null) {
				handler.sendEmptyMessage(292);
				return carSerialPhoto;
			}

			try {
				if (json != null && !json.trim().equals("")) {
					carSerialPhoto = new ArrayList<CarSerialPhoto>();
					JSONObject object = new JSONObject(json);
					JSONArray array = object.optJSONArray("data");
					int lenght = array.length();

					for (int i = 0; i < lenght; i++) {
						CarSerialPhoto sp = new CarSerialPhoto();
						sp.setTypeId(array.optJSONObject(i).optInt("typeId"));
						sp.setName(array.optJSONObject(i).optString("name"));
						// total arrives as a string and is converted to an Integer.
						sp.setTotal(new Integer(array.optJSONObject(i).optString("total")));

						JSONArray jsonArr = array.optJSONObject(i).optJSONArray("photos");
						List<Photo> carPhotos = new ArrayList<Photo>();
						int lenghts = jsonArr.length();
						for (int j = 0; j < lenghts; j++) {
							Photo photo = new Photo();
							photo.setSmallPhoto(jsonArr.optJSONObject(j).optString("smallPhoto"));
							photo.setBigPhoto(jsonArr.optJSONObject(j).optString("bigPhoto"));
							carPhotos.add(photo);
						}
						sp.setPhotos(carPhotos);
						carSerialPhoto.add(sp);
					}
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(294);
				e.printStackTrace();
				return null;
			}
			return carSerialPhoto;
		}
		return carSerialPhoto;

	}

	/**
	 * A process-wide cache: once the price list is parsed, every later call on any instance
	 * returns it without reading the source again.
	 */
	private static List<CarPrice> carPrices = null;

	/**
	 * 此方法用于筛选 调用api解析数据
	 * 
	 * @return
	 */
	public List<CarPrice> getCarPrice() {

		String json = null;
		if (carPrices == null) {
			json = getCarPriceJson();
			if (json == null) {
				return null;
			}
			try {
				if (json != null && !json.trim().equals("")) {
					JSONObject object = new JSONObject(json);
					// A missing data array throws before the cache is assigned, so the cache stays
					// null and the next call reads the source again; a blank source also leaves it
					// null.
					JSONArray array = object.getJSONArray("data");
					carPrices = new ArrayList<CarPrice>();
					int length = array.length();
					for (int i = 0; i < length; i++) {
						CarPrice carPrice = new CarPrice();
						// A missing min, max or indexId becomes 0 through optInt.
						carPrice.setMin(array.optJSONObject(i).optInt("min"));
						carPrice.setMax(array.optJSONObject(i).optInt("max"));
						carPrice.setIndexId(array.optJSONObject(i).optInt("indexId"));
						carPrice.setTitle(array.optJSONObject(i).optString("title"));
						carPrices.add(carPrice);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return carPrices;
	}

	/**
	 * @param urlString
	 *            选车结果地址
	 * @throws JSONException
	 *             json解析异常
	 */
	public CarResult getCarResults(String urlString) throws JSONException {

		if (urlString != null) {
			File tempFileName = null;
			try {
				// Reads through the download cache without forcing a reload; a download exception
				// is printed and leaves the file null, which is then passed to HttpLoad.
				tempFileName = HttpUtils.downloadWithCache(urlString, 1, 60 * 60, false);
				if ("".equals(tempFileName.toString()) || tempFileName == null)
					return null;
			} catch (Exception e) {
			e.printStackTrace();
			}

			// 缓存文件
			String json = HttpLoad.getJsonStrByFile(tempFileName);
			if (json != null) {

				CarResult carResult = new CarResult();
				// Unlike the handler-based methods, JSON errors here propagate to the caller as
				// JSONException. This covers a missing total, pageCount, pageNo, pageSize, data or
				// model id.
				JSONObject object = new JSONObject(json);
				carResult.setTotal(object.getInt("total"));
				carResult.setPageCount(object.getInt("pageCount"));
				carResult.setPageNo(object.getInt("pageNo"));
				carResult.setPageSize(object.getInt("pageSize"));
				JSONArray array = object.getJSONArray("data");

				if (array.length() == 0) {// 选车无结果时返回null
					return null;
				} else {
					int length = array.length();
					List<CarModel> carModes = new ArrayList<CarModel>();
					for (int i = 0; i < length; i++) {
						JSONObject object2 = (JSONObject) array.opt(i);
						CarModel carMode = new CarModel();
						carMode.setId(object2.getInt("id"));
						// The title falls back from name to title, and the price from priceRange
						// to price, when the first key is absent or empty.
						carMode.setTitle(object2.optString("name"));
						if (carMode.getTitle() == null || carMode.getTitle().equals(""))
							carMode.setTitle(object2.optString("title"));

						carMode.setPrice(object2.optString("priceRange"));
						if (carMode.getPrice() == null || carMode.getPrice().equals(""))
							carMode.setPrice(object2.optString("price"));
						carMode.setDisplacement(object2.optString("displacement"));
						carMode.setHorsePower(object2.optString("horsePower"));
						carMode.setGearBox(object2.optString("gearbox"));
						carMode.setPhoto(object2.optString("photo"));
						carMode.setKind(object2.optString("kind"));
						carMode.setSize(object2.optString("size"));
						carModes.add(carMode);
					}
					carResult.setCarModes(carModes);
					return carResult;

				}
			}

		}
		return null;
	}

	/**
	 * 获取车系 带车型对应的车字段
	 * 
	 * @parm serialId need by the service
	 * @return
	 */
	public CarSerialInfo getCarSerialInfo(String serialId, final MyBaseHandler handler) {
		
		// The series id is appended directly to the model list URL, with no separator or encoding.
		List<CarSerialModel> carSerModels;
		CarSerialInfo info = null;
		String urlString = GET_CAR_MODEL_LIST_URL + serialId;
		String json = getServerJson(urlString, false);
		
		if (json == null) {
			handler.sendEmptyMessage(292);
			return info;
		}
		try {
			if (json != null && !json.trim().equals("")) {
				JSONObject object = new JSONObject(json);
				info = new CarSerialInfo();
				// Fields are copied with opt getters, so absent keys become empty strings or 0
				// instead of failing.
				info.setBandId(object.optInt("brandId"));
				info.setSerialGroupName(object.optString("serialGroupName"));
				info.setBbsId(object.optString("bbsId"));
				info.setPhoto(object.optString("photo"));
				info.setKind(object.optString("kind"));
				info.setPriceRange(object.optString("priceRange"));
				info.setModelTotal(object.optString("modelTotal"));
				info.setAdvantage(object.optString("advantage"));
				info.setDisadvatage(object.optString("disadvatage"));
				info.setDisplacement(object.optString("displacement"));
				info.setBrand(object.optString("brand"));
				info.setGearbox(object.optString("gearbox"));
				info.setPhotoTotal(object.optInt("photoTotal"));
				info.setStructure(object.optString("structure"));

				carSerModels = new ArrayList<CarSerialModel>();
				JSONArray array = object.optJSONArray("data");
				int lenght = array.length();
				for (int i = 0; i < lenght; i++) {
					CarSerialModel carSerModel = new CarSerialModel();
					carSerModel.setId(array.optJSONObject(i).optString("id"));
					carSerModel.setTitle(array.optJSONObject(i).optString("title"));
					carSerModel.setPrice(array.optJSONObject(i).optString("price"));
					carSerModel.setPhtoto(array.optJSONObject(i).optString("photo"));
					carSerModel.setStatus(array.optJSONObject(i).optString("status"));

					// Only models whose status equals one of the two listed values are kept.
					// optString gives an empty string for a missing status, which neither value
					// matches, so such models are dropped as well.
					if (carSerModel.getStatus() == null)
						continue;
					if (carSerModel.getStatus().equals("在售") || carSerModel.getStatus().equals("停产在售"))
						carSerModels.add(carSerModel);
				}
				info.setCarModels(carSerModels);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(294);
			e.printStackTrace();
			return null;
		}

		return info;

	}

	/**
	 * 获取车系图片(包含车型图片)
	 * 
	 * @param photoNum
	 *            :需要图片的数量
	 * @return
	 */
	public List<CarSerialPhoto> getCarSerialPhotos(int photoNum, String serialId, final MyBaseHandler handler) {
		
		// Parses the same way as getCarModelPhotos, but the query carries serialId: photoNum 9 and
		// serialId "45" give ?Num=9&serialId=45.
		String json;
		List<CarSerialPhoto> carSerialPhoto = null;
		
		if (GET_CAR_SERIAL_PHOTO_URL != null) {
			String urlStr = GET_CAR_SERIAL_PHOTO_URL + "?Num=" + String.valueOf(photoNum) + "&serialId=" + serialId;
			json = getServerJson(urlStr, false);
			
			if (json == null) {
				handler.sendEmptyMessage(292);
				return carSerialPhoto;
			}
			try {
				if (json != null && !json.trim().equals("")) {
					carSerialPhoto = new ArrayList<CarSerialPhoto>();
					JSONObject object = new JSONObject(json);
					JSONArray array = object.optJSONArray("data");
					int lenght = array.length();
					
					for (int i = 0; i < lenght; i++) {
						CarSerialPhoto sp = new CarSerialPhoto();
						sp.setTypeId(array.optJSONObject(i).optInt("typeId"));
						sp.setName(array.optJSONObject(i).optString("name"));
						sp.setTotal(new Integer(array.optJSONObject(i).optString("total")));

						JSONArray jsonArr = array.optJSONObject(i).optJSONArray("photos");
						List<Photo> carPhotos = new ArrayList<Photo>();
						int lenghts = jsonArr.length();
						for (int j = 0; j < lenghts; j++) {
							Photo photo = new Photo();
							photo.setSmallPhoto(jsonArr.optJSONObject(j).optString("smallPhoto"));
							photo.setBigPhoto(jsonArr.optJSONObject(j).optString("bigPhoto"));
							carPhotos.add(photo);
						}
						sp.setPhotos(carPhotos);
						carSerialPhoto.add(sp);
					}
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(294);
				e.printStackTrace();
				return null;
			}
			return carSerialPhoto;
		}
		return carSerialPhoto;

	}

	/**
	 * 从pageObj 中 取出 扩展的 城市选择 数据
	 * 
	 * @param pageObj
	 * @return
	 */
	public List<CitySwitchActivity.CityInfo> getCityInfos(JSONObject pageObj, ArrayList<String> mKey) {
		// Flattens the letter map into one list in A to Z order. Each city is tagged with its
		// letter, and that letter is appended to mKey once per group; mKey is added to, not
		// cleared. Example: B with two cities and D with one give mKey B, D and three entries.
		Map<Character, List<CitySwitchActivity.CityInfo>> map = parseQuaCitySwitchJSON(pageObj);
		List<CitySwitchActivity.CityInfo> list = null;
		if (map == null) {
			list = null;
		} else {
			list = Collects.newArrayList();
			char temp = 'A';
			for (; temp <= 'Z'; temp++) {
				List<CitySwitchActivity.CityInfo> cityInfo = map.get(temp);
				if (cityInfo != null && cityInfo.size() > 0) {
					mKey.add(String.valueOf(temp));
					for (CitySwitchActivity.CityInfo cityInfos : cityInfo) {
						// Each item is a new CityInfo, so setting the letter leaves the parsed
						// objects unchanged.
						CitySwitchActivity.CityInfo info = new CitySwitchActivity.CityInfo();
						info.setId(cityInfos.getId());
						info.setCity(cityInfos.getCity());
						info.setCharacter(String.valueOf(temp));
						list.add(info);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 获取经销商列表
	 * 
	 * @param key
	 *            参数 key
	 * @param value
	 *            参数 value
	 * @param pageNo
	 *            取第几页的数据
	 * @param pageSize
	 *            每页的记录数
	 * @return
	 */
	public List<Distributor> getDistributorList(String key, String value, int pageNo, int pageSize,
			final MyBaseHandler handler) {
		
		// The query joins key, value, pageSize and pageNo without encoding; key "cityId", value
		// "5", page 2 of 20 gives ?cityId=5&pageSize=20&pageNo=2.
		String json = null;
		String urlString = "http://price.carportal.example/interface/iphone/" + "dealer_page_list.jsp?" + key + "=" + value
				+ "&pageSize=" + pageSize + "&pageNo=" + pageNo;
		json = getServerJson(urlString, false);
		
		if (json == null) {
			handler.sendEmptyMessage(292);
			return null;
		}

		List<Distributor> distributorList = null;
		try {
			if (json != null && !json.trim().equals("")) {
				JSONObject object = new JSONObject(json);
				JSONArray jsonArray = object.optJSONArray("rows");
				// Missing rows sends 293 and returns null; an empty rows array returns an empty
				// list.
				if (jsonArray == null) {
					handler.sendEmptyMessage(293);
				} else {

					// Entries go into a local list that is assigned only after the loop, so a JSON
					// error sends 294 and returns null rather than a partial list.
					List<Distributor> parsed = new ArrayList<Distributor>();
					int lenght = jsonArray.length();
					for (int i = 0; i < lenght; i++) {
						Distributor distributor = new Distributor();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						distributor.setDealerName(jsonObject.optString("dealerName"));
						distributor.setDealerAddress(jsonObject.optString("dealerAddress"));
						distributor.setDealerArea(jsonObject.optString("dealerArea"));
						distributor.setDealerImg(jsonObject.optString("dealerImg"));
						distributor.setDealerPhone(jsonObject.optString("dealerPhone"));
						distributor.setDealerPrice(jsonObject.optString("dealerPrice"));
						// is4S defaults to false when absent.
						distributor.setIs4S(jsonObject.optBoolean("is4S"));
						parsed.add(distributor);
					}
					distributorList = parsed;
				}

			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(294);
			
			e.printStackTrace();
		}
		return distributorList;
	}

	/**
	 * 发表评论
	 */
	public String[] postNewComment(String serialId, String evaluate, String accountArea, String content,
			String coomenSession) {
		// 0 返回码 resultCode; 1 返回内容 resultMessage
		String[] str = new String[2];
		// Returns a two-element array {resultCode, resultMessage}; both stay null when the reply
		// cannot be parsed, for example when a non-success status left the body empty.
		String resultCode = "";
		String resultMessage = "";

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("serialId", serialId));
		formparams.add(new BasicNameValuePair("evaluate", evaluate));
		formparams.add(new BasicNameValuePair("accountArea", accountArea));
		formparams.add(new BasicNameValuePair("content", content));
		
		// The four fields go as a UTF-8 form body, with the session passed through as a cookie.
		String[] results = getStateFromServer(GET_CAR_SERIAL_COMMENT_URL, coomenSession, formparams);

		// results always has two elements, and only the body in results[1] is parsed; a missing
		// resultCode comes back as "0" because optInt defaults to 0.
		if (results != null && results.length > 0) {
			try {
				JSONObject object = new JSONObject(results[1]);
				resultCode = String.valueOf(object.optInt("resultCode"));
				resultMessage = object.optString("resultMessage");
				str[0] = resultCode;
				str[1] = resultMessage;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return str;

	}
}
