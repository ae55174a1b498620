/*
 * Parses JSON from the comment and news-list services into Comment, CommentInfor and ItemInfor
 * objects, and fetches raw text over HTTP or from cached files. Text from getStrByUrl or
 * getJsonStrByFile can be handed to getItemInforMap, which builds keyed lists through
 * getItemInforList and getItemInfor. getComment flattens hot and regular comment threads into one
 * list. The only shared state is the static url field, which getInputStreamByUrl writes on every
 * call.
 */
package cn.com.fentara.android.browser.module.information;

import android.util.Log;

import cn.com.fentara.android.browser.model.Comment;
import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoad {

	private static final String TAG = HttpLoad.class.getSimpleName();

	/**
	 * Shared by all callers and overwritten on each getInputStreamByUrl call; no other method
	 * reads it.
	 */
	private static URL url;

	/**
	 * Returns null, not an empty list, when the array is null or empty. Each entry holds its
	 * floors under numbered keys "1" to "current": the highest floor is the shown comment and the
	 * lower floors are nested under it.
	 */
	private static ArrayList<Comment> getComment(JSONArray commentArray,
			boolean ishot) throws JSONException {
		ArrayList<Comment> comments = null;
		Comment comment;
		if (commentArray != null && commentArray.length() > 0) {
			comments = new ArrayList<Comment>();

			int size = commentArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = commentArray.getJSONObject(i);
				// 总楼数
				int current = jsonObj.optInt("current");
				// 支持数
				int support = jsonObj.optInt("support");
				// 是否展开
				boolean expand = jsonObj.optBoolean("expand");
				// 评论
				JSONObject ext = jsonObj.optJSONObject(current+"");
				comment = getCommentByJsonObj(ext);

				comment.setHotComment(ishot);
				comment.setSupport(support);
				comment.setExpand(expand);

				if (current > 1) {// 如果有楼
					ArrayList<Comment> storeys = new ArrayList<Comment>();
					Comment storey;
					// Lower floors are collected newest first, so with current 3 the storeys list
					// holds floor "2" (location 2) and then floor "1" (location 1).
					for (int j = current - 1; j > 0; j--) {
						ext = jsonObj.optJSONObject(""+j);
						storey = getCommentByJsonObj(ext);
						storey.setLocation(j);
						storeys.add(storey);
					}
					comment.setStoreys(storeys);
				}

				comments.add(comment);
			}
		}
		return comments;
	}

	/**
	 * The result is never null. When ishot is false, hot comments (flagged hot) come first, then a
	 * blank Comment flagged firstNew as a divider, then the regular comments. When ishot is true,
	 * only the "comments" array is returned, each entry flagged not hot.
	 */
	public static ArrayList<Comment> getComment(JSONObject jsonObj, boolean ishot)
			throws JSONException {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		ArrayList<Comment> arrayComment;
		if (!ishot) {
			arrayComment = getComment(jsonObj.optJSONArray("hot-comments"), true);
			if (arrayComment != null && arrayComment.size() > 0) {
				comments.addAll(arrayComment);
			}
			// The divider is added even when there are no hot or regular comments, so the list
			// then holds just this one entry.
			Comment comment = new Comment();
			comment.setFirstNew(true);
			comments.add(comment);
		}
		
		arrayComment = getComment(jsonObj.optJSONArray("comments"), false);
		if (arrayComment != null && arrayComment.size() > 0) {
			comments.addAll(arrayComment);
		}

		return comments;
	}

	/**
	 * Returns null for null input. org.json's optString yields "" for a missing key, so absent
	 * fields become empty strings.
	 */
	private static Comment getCommentByJsonObj(JSONObject commentByStoreys) {

		Comment comment = null;
		if (commentByStoreys == null) {
			return comment;
		}
		comment = new Comment();
		String id = commentByStoreys.optString("id");
		String name = commentByStoreys.optString("name");
		String time = commentByStoreys.optString("time");
		String content = commentByStoreys.optString("content");
		String floor = commentByStoreys.optString("floor");

		if (id != null) {
			comment.setId(id);
		}
		if (name != null) {
			comment.setNickName(name);
		}
		if (time != null) {
			comment.setCreateTime(time);
		}
		if (content != null) {
			comment.setContent(content);
		}
		if (floor != null) {
			comment.setFloor(floor);
		}
		return comment;

	}


	/**
	 * The JSONObject constructor throws JSONException on malformed text, and getString throws when
	 * any of the five keys is absent, so a partially filled object is never returned.
	 */
	public static CommentInfor getCommentInfor(String jsonStr)
			throws JSONException {
		CommentInfor commonModel = null;
		JSONObject json = new JSONObject(jsonStr);
		if (json != null) {
			commonModel = new CommentInfor();
			commonModel.setInForbidTime(json.getString("inForbidTime"));
			commonModel.setCommentAnonymous(json
					.getString("commentAnonymous"));
			commonModel.setCommentLogin(json.getString("commentLogin"));
			commonModel.setBriefLimit(json.getString("briefLimit"));
			commonModel.setContentLimit(json.getString("contentLimit"));
		}
		return commonModel;

	}
	
	/**
	 * Uses the same five required keys as the string overload, but null input returns null instead
	 * of throwing.
	 */
	public static CommentInfor getCommentInfor(JSONObject json)
			throws JSONException {
		CommentInfor commonModel = null;
		if (json != null) {
			commonModel = new CommentInfor();
			commonModel.setInForbidTime(json.getString("inForbidTime"));
			commonModel.setCommentAnonymous(json
					.getString("commentAnonymous"));
			commonModel.setCommentLogin(json.getString("commentLogin"));
			commonModel.setBriefLimit(json.getString("briefLimit"));
			commonModel.setContentLimit(json.getString("contentLimit"));
		}
		return commonModel;

	}

	/**
	 * Returns the body stream only for HTTP 200. Any other status, or any exception, gives null,
	 * and the exception's stack trace is printed. The caller owns the returned stream and must
	 * close it.
	 */
	public static InputStream getInputStreamByUrl(String urlStr) {
		InputStream is = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			if (uc.getResponseCode() == 200) {
				is = uc.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return is;
	}

	/**
	 * Maps one list entry. The id falls back to the "to-uri" value when it is blank or only
	 * whitespace, so id "  " with to-uri "x" yields id "x".
	 */
	private static ItemInfor getItemInfor(JSONObject json) {
		ItemInfor itemInfor = new ItemInfor();
		
		itemInfor.setUrl(json.optString("to-uri"));
		String id = json.optString("id");
		itemInfor.setId(id==null || id.trim().length() == 0 ? itemInfor.getUrl() : id);
		
		itemInfor.setTitle(json.optString("title"));
		itemInfor.setImage(json.optString("image"));
		String pubData = json.optString("pubDate");
		// Keeps only the text before the first space, so "A B" becomes "A"; an empty pubDate stays
		// empty.
		pubData = pubData.split(" ")[0];
		itemInfor.setPubDate(pubData);
		itemInfor.setCmtCount(json.optInt("cmtCount"));
		itemInfor.setSummary(json.optString("preView"));
		itemInfor.setTags(json.optString("tags"));
		itemInfor.setCounter(json.optString("counter"));
		itemInfor.setViewCounter(json.optString("vc-uri"));
		itemInfor.setClickCounter(json.optString("cc-uri"));
		itemInfor.setClick3dCounter(json.optString("cc3d-uri "));
		itemInfor.setView3dCounter(json.optString("vc3d-uri"));
		
		// When the key is absent, seq keeps its default of -1, which the top-item insertion treats
		// as append.
		if(json.has("seq")){
			itemInfor.setSeq(json.optInt("seq"));
		}
		return itemInfor;
	}

	/**
	 * list must be non-null. image, url and pubDate are required through getString; if any is
	 * missing, the JSONException is caught and logged and that entry is dropped rather than
	 * aborting the whole list. markString picks the extra fields: "articleList" adds title and
	 * summary, and "focus" adds counter.
	 */
	public static List<ItemInfor> getItemInforList(JSONArray list,
			String markString, String pageType) {
		List<ItemInfor> itemInfors = new ArrayList<ItemInfor>();
		JSONObject jsonOfArticle;
		ItemInfor itemInfor;
		for (int i = 0; i < list.length(); i++) {
			itemInfor = new ItemInfor();
			try {
				jsonOfArticle = (JSONObject) list.opt(i);
				itemInfor.setImage(jsonOfArticle.getString("image"));
				itemInfor.setUrl(jsonOfArticle.getString("url"));
				itemInfor.setId(jsonOfArticle.optString("id"));
				itemInfor.setPubDate(jsonOfArticle.getString("pubDate"));
				if ("articleList".equals(markString)) {
					itemInfor.setTitle(jsonOfArticle.getString("title"));
					// On the information page the summary comes from preView; on other pages the
					// tags text is stored as the summary, while the tags field itself stays unset.
					if ("information".equals(pageType)) {
						itemInfor.setSummary(jsonOfArticle
								.getString("preView"));
					} else {
						itemInfor.setSummary(jsonOfArticle.getString("tags"));
					}
				} else if ("focus".equals(markString)) {
					itemInfor.setCounter(jsonOfArticle.getString("counter"));
				}
				itemInfors.add(itemInfor);
			} catch (JSONException e) {
				Log.e(TAG, "prase  single article error ");
				e.printStackTrace();
			}
		}
		return itemInfors;
	}

	/**
	 * 解析资讯首页json为文章列表对象，置顶项按seq插入
	 * 
	 * @param jsonArray
	 * @param topArray
	 * @param key
	 */
	public static List<ItemInfor> getItemInforList(JSONArray jsonArray,
			JSONArray topArray, String key) throws JSONException {
		// Normal entries are added first, in array order, and top entries are then inserted one at
		// a time. Each later top item's seq is therefore measured against a list that already
		// contains the earlier top items.
		List<ItemInfor> itemInfors = new ArrayList<ItemInfor>();

		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				itemInfors.add(getItemInfor((JSONObject) jsonArray.opt(i)));
			}
		}

		if (topArray != null && topArray.length() > 0) {
			for (int i = 0; i < topArray.length(); i++) {
				ItemInfor item = getItemInfor((JSONObject) topArray.opt(i));
				item.setType(ItemInfor.TYPE_TOP);

				// Top items are inserted at their one-based seq, so seq 1 goes to the front; seq
				// larger than the list size appends. A seq of 0 or -1 is appended as well.
				if (item.getSeq() >= 1 && item.getSeq() <= itemInfors.size()) {
					itemInfors.add(item.getSeq() - 1, item);
				} else {
					itemInfors.add(item);
				}

				// This trim runs only inside the top loop, so a focus list with no top entries is
				// not capped. Example: five focus items plus a top item with seq 2 gives six,
				// which is cut to the first five, dropping the last normal item. subList returns a
				// view backed by the previous list.
				if ("focus".equals(key) && itemInfors.size() > 5) {
					itemInfors = itemInfors.subList(0, 5);
				}
			}
		}

		return itemInfors;
	}

	/**
	 * 将json解析为map对象
	 * 
	 * @param jsonString
	 * @throws JSONException
	 */
	public static Map<String, List<ItemInfor>> getItemInforMap(String jsonString)
			throws JSONException {
		// Surrounding whitespace is trimmed before parsing; a null jsonString throws
		// NullPointerException.
		JSONObject json = new JSONObject(jsonString.trim());
		return getItemInforMap(json);
	}

	/**
	 * 根据不同的页，map中的key不同，资讯页有focus与article，其他页只有article。
	 * 
	 * @param jsonString
	 * @param pageType
	 * @throws JSONException
	 */
	public static Map<String, List<ItemInfor>> getItemInforMap(
			String jsonString, String pageType) throws JSONException {
		// Uses the keys "focus" and "article". getJSONArray throws if articleList is absent, or if
		// focus is absent on the information page.
		Map<String, List<ItemInfor>> infosMap = new HashMap<String, List<ItemInfor>>();
		JSONObject json = new JSONObject(jsonString);

		if ("information".equals(pageType)) {
			infosMap.put("focus", getItemInforList(json.getJSONArray("focus"),
					"focus", pageType));
		}
		infosMap.put("article", getItemInforList(json.getJSONArray("articleList"),
				"articleList", pageType));

		return infosMap;
	}

	public static Map<String, List<ItemInfor>> getItemInforMap(JSONObject json)
			throws JSONException {
		// The keys here are "focus" and "articleList", not "article" as in the pageType overload,
		// so callers must read the key that matches the overload they used. Missing arrays are
		// tolerated because optJSONArray is used.
		Map<String, List<ItemInfor>> infosMap = new HashMap<String, List<ItemInfor>>();

		List<ItemInfor> list = getItemInforList(json.optJSONArray("focus"),
				json.optJSONArray("topFocus"), "focus");

		// "focus" is left out when its list is empty, while "articleList" is always present,
		// possibly empty.
		if (list != null && list.size() > 0) {
			infosMap.put("focus", list);
		}

		infosMap.put("articleList",
				getItemInforList(json.optJSONArray("articleList"),
						json.optJSONArray("topArticle"), "articleList"));

		return infosMap;
	}

	/**
	 * 通过缓存文件路径，读取文件流，转换为string字符串
	 * 
	 * @param file
	 */
	public static String getJsonStrByFile(File file) {
		// Returns null for a null or missing file, or when reading fails. Otherwise every line is
		// followed by "\r\n", so the two-line file "a\nb" yields "a\r\nb\r\n".
		if (file == null) {
			return null;
		}

		BufferedReader reader = null;
		String jsonStr = null;
		try {
			if (!file.exists()) {
				return jsonStr;
			}
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)), 1024);
			String line = "";
			StringBuffer buffer = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				buffer.append(line + "\r\n");
			}
			jsonStr = buffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader is closed on every path once opened; a failure while closing is only
			// printed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return jsonStr;
	}

	/**
	 * 通过带缓存的下载读取指定地址的内容，转换为string字符串
	 * 
	 * @param purgeWithTime
	 */
	public static String getStrByUrl(String url, int purgeWithTime, boolean isPurgeFile) {
		String jsonStr = null;
		try {
			// On failure, or when the returned file does not exist, the result is null. The reader
			// is closed once reading ends.
			File file = HttpUtils.downloadWithCache(url,
					1, purgeWithTime, isPurgeFile);
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(new FileInputStream(file)), 1024);
				try {
					String line = "";
					StringBuffer buffer = new StringBuffer();
					while ((line = reader.readLine()) != null) {
						buffer.append(line + "\r\n");
					}
					jsonStr = buffer.toString();
				} finally {
					reader.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Filled by getItemInfor or getItemInforList. type stays TYPE_NORMAL unless top-item insertion
	 * sets it to TYPE_TOP.
	 */
	public static class ItemInfor {
		
		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_TOP    = 1;
		
		private String id;
		private String image;
		private String title;
		private String summary;
		private String pubDate;
		private int cmtCount;
		private String tags;// 根据tags标签判断是否显示视频Tag图标
		private String counter;
		private String url;
		private String viewCounter;
		private String clickCounter;
		private String click3dCounter;
		private String view3dCounter;
		
		private int type = 0;
		
		/**
		 * -1 means no position; getItemInforList(JSONArray, JSONArray, String) inserts at a
		 * position only for seq values from 1 to the list size.
		 */
		private int seq = -1;

		public String getClick3dCounter() {
			return click3dCounter;
		}

		public String getClickCounter() {
			return clickCounter;
		}

		public int getCmtCount() {
			return cmtCount;
		}

		public String getCounter() {
			return counter;
		}

		public String getId() {
			return id;
		}

		public String getImage() {
			return image;
		}

		public String getPubDate() {
			return pubDate;
		}

		public int getSeq() {
			return seq;
		}

		public String getSummary() {
			return summary;
		}

		public String getTags() {
			return tags;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public String getView3dCounter() {
			return view3dCounter;
		}

		public String getViewCounter() {
			return viewCounter;
		}

		public void setClick3dCounter(String click3dCounter) {
			this.click3dCounter = click3dCounter;
		}

		public void setClickCounter(String clickCounter) {
			this.clickCounter = clickCounter;
		}

		public void setCmtCount(int cmtCount) {
			this.cmtCount = cmtCount;
		}

		public void setCounter(String counter) {
			this.counter = counter;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setPubDate(String pubDate) {
			this.pubDate = pubDate;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setView3dCounter(String view3dCounter) {
			this.view3dCounter = view3dCounter;
		}

		public void setViewCounter(String viewCounter) {
			this.viewCounter = viewCounter;
		}
		
	}
}
