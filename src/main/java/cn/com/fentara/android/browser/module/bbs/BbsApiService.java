/*
 * Gives access to forum (bbs) data through one shared instance. Forum lists and topic lists come
 * through HttpUtils' download cache, while new topics, replies and image uploads are sent as POSTs
 * with an Apache HttpClient. The forum tree is read once, from a stored file, the HTTP cache or a
 * bundled asset, then parsed into Forum objects and cached in rootForum. A background refresh can
 * replace the stored file for later runs. getInstance must run before any method that reads
 * appContext, and the POST helpers return {code, body} pairs.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.model.Forum;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsApiService {
	
	
	/**
	 * 获取全部版块接口地址
	 */
	private static String GET_ALL_FORUM_URL = Config.getInterface("intf-bbs-get-all-forums");
	/**
	 * 获得某个版块的帖子列表
	 */
	private static String GET_FORUM_TOPICS_URL = Config.getInterface("intf-bbs-get-topics");
	/**
	 * 获得某个版块的热门贴列表
	 */
	private static String GET_FORUM_HOT_TOPICS_URL = Config.getInterface("intf-bbs-get-hot-topics");
	/**
	 * 上传图片
	 */
	private static String UPLOAD_PICTURE_URL = Config.getInterface("intf-bbs-upload-image");
	/**
	 * 搜索帖子
	 */
	private static String SEARCH_TOPICS_URL = Config.getInterface("intf-bbs-search-topics");
	/**
	 * 发表新帖接口
	 */
	private static String POST_NEW_TOPIC_URL = Config.getInterface("intf-bbs-post");
	
	/**
	 * 回复帖子接口
	 */
	private static String REPLY_THE_TOPIC_URL = Config.getInterface("intf-bbs-reply");
	
	
	
	/**
	 * Replaced with the application context on every getInstance call; getAllForums and the
	 * background refresh read it, so it is null until getInstance has run.
	 */
	private static Context appContext = null;
	
	/**
	 * These four fields are rebuilt on every POST, so each request gets its own connection manager
	 * and client and overwrites the previous ones.
	 */
	private HttpParams httpParams;  
	
	private SchemeRegistry schReg;
	
	private ClientConnectionManager connectionManager;
	
	private HttpClient httpClient;
	
	/**
	 * Shared sequence for Forum.setIndex; dispose does not reset it, so indexes keep growing
	 * across rebuilt instances.
	 */
	private static Long index = 0L;
	
	/**
	 * Counts getInstance calls since the instance was created. The creating call leaves it at 0
	 * and the next call makes it 1, which is the value that makes getRootForum start a refresh.
	 */
	private static int executeCount = 0;
	
	private static BbsApiService instance = null;
	
	private Forum rootForum = null;
	
	private BbsApiService(){
	}
	
	/**
	 * Returns {code, body}. Status 200 or 201 gives "0" and the response text; 408 or an
	 * IOException gives "1"; any other exception gives "2". Any other status leaves both as "". A
	 * non-null sessionId is sent as the common_session_id cookie.
	 */
	private String[] getContentWithPost(String url, String sessionId, List<NameValuePair> parameters) {
		HttpPost httpPost = new HttpPost(url);
		String responseCode = "";
		String responseBody = "";
		if(sessionId != null)
			httpPost.addHeader("Cookie", "common_session_id=" + sessionId);
		HttpResponse response;
		try {
			if(parameters!=null){
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);//对请求数据进行编码
				httpPost.setEntity(entity);//设置请求实体
			}
			httpParams = new BasicHttpParams();
			schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			connectionManager = new ThreadSafeClientConnManager(httpParams, schReg);
			httpClient = new DefaultHttpClient(connectionManager, httpParams);
			response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_OK) {
				responseCode = "0";
				responseBody = EntityUtils.toString(response.getEntity());
			} else if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT){
				responseCode = "1";
			}
		} catch (IOException e) {
			responseCode = "1";
			e.printStackTrace();
		} catch (Exception e){
			responseCode = "2";
			e.printStackTrace();
		} finally {
			// Aborting in finally releases the connection whether the call succeeded, failed or
			// threw.
			httpPost.abort();
		}
		return new String[]{responseCode, responseBody};
	}
	/**
	 * The first call creates the instance and resets executeCount to 0. The second call makes it
	 * 1, and the third makes it 2.
	 */
	public static BbsApiService getInstance(Context context) {
		appContext = context.getApplicationContext();
		executeCount++;
		if(instance == null){
			executeCount = 0;
			instance = new BbsApiService();
		}
		return instance;
	}
	/**
	 * Synchronized so parses running on different threads never get the same index.
	 */
	public static synchronized long getNextIndex(){
		return ++BbsApiService.index;
	}

	/**
	 * Expects "me" as [id, name, optional logo]; a missing "me" throws JSONException. An optional
	 * "hot" array of the same triples becomes the parent's hot list. Optional "children" objects
	 * are parsed recursively. Indexes follow pre-order: the parent first, then its hots, then each
	 * child subtree. For example, {"me":[1,"A"],"hot":[[5,"H"]],"children":[{"me":[2,"B"]}]} with
	 * the counter at 0 gives A=1, H=2, B=3.
	 */
	private void readForumJson(JSONObject jsonObject, Forum parent) throws Exception{
		JSONArray me = jsonObject.getJSONArray("me");
		parent.setPid(me.getLong(0));
		parent.setPname(me.getString(1));
		parent.setLogo(me.optString(2));
		parent.setIndex(getNextIndex());
		
		JSONArray hot = jsonObject.optJSONArray("hot");
		if(hot != null){
			List<Forum> hots = new ArrayList<Forum>();
			for(int i = 0; i < hot.length(); i++){
				Forum forum = new Forum();
				forum.setPid(hot.getJSONArray(i).getLong(0));
				forum.setPname(hot.getJSONArray(i).getString(1));
				forum.setLogo(hot.getJSONArray(i).optString(2));
				forum.setIndex(getNextIndex());
				hots.add(forum);
			}
			parent.setHots(hots);
		}
		
		
		JSONArray childrens = jsonObject.optJSONArray("children");
		if(childrens != null){
			List<Forum> children = new ArrayList<Forum>();
			for(int i = 0; i < childrens.length(); i++){
				Forum child = new Forum();
				JSONObject jo = childrens.optJSONObject(i);
				readForumJson(jo, child);
				children.add(child);
			}
			parent.setChildren(children);
		}
	}
	
	/**
	 * Sends the file as the multipart part "file", with Expect: 100-continue turned off. On 200
	 * the body is read as JSON and files[0].url becomes the result with code "0". An empty files
	 * array leaves the code "", and a body that is not JSON gives "2".
	 */
	private String[] uploadFileWithPost(String url, File file, String sessionId){
		HttpPost httpPost = new HttpPost(url);
		String responseCode = "";
		String responseBody = "";
		httpPost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false); 
		if(sessionId != null)
			httpPost.addHeader("Cookie", "common_session_id=" + sessionId);
		HttpResponse response;
		try {
			MultipartEntity entity = new MultipartEntity();
			FileBody fileBody = new FileBody(file);
			entity.addPart("file", fileBody);
			httpPost.setEntity(entity);//设置请求实体
			httpParams = new BasicHttpParams();
			schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			connectionManager = new ThreadSafeClientConnManager(httpParams, schReg);
			httpClient = new DefaultHttpClient(connectionManager, httpParams);
			response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
				JSONArray filesObject = jsonObject.getJSONArray("files");
				if(filesObject.length() > 0){
					JSONObject file0 = filesObject.getJSONObject(0);
					responseCode = "0";
					responseBody = file0.getString("url");
				}
			} else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
				responseCode = "1";
			}
		} catch (IOException e) {
			responseCode = "1";
			e.printStackTrace();
		} catch (Exception e){
			responseCode = "2";
			e.printStackTrace();
		} finally {
			httpPost.abort();
		}
		return new String[]{responseCode, responseBody};
	}
	
	/**
	 * 清除实例
	 */
	public void dispose(){
		instance = null;
	}
	/**
	 * 获取所有版块
	 * @return
	 */
	public String getAllForums(){
		String text = null;
		try {
			File cacheFile = new File(appContext.getFilesDir() + File.separator + "bbs.config");
			if(cacheFile.exists()){
				return FileUtils.readTextFile(cacheFile);
			}else{
				File cacheHttpFile = HttpUtils.getCacheIgnoreExpire(GET_ALL_FORUM_URL);
				if (cacheHttpFile != null) {
					return FileUtils.readTextFile(HttpUtils.downloadWithCache(GET_ALL_FORUM_URL, 1, 3600, false));
				} else {
					return FileUtils.readTextInputStream(appContext.getAssets().open("bbs.config"));
				}
			} 
		} catch (Exception e) {
			try {
				text = FileUtils.readTextInputStream(appContext.getAssets().open("bbs.config"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return text;
	}
	/**
	 * 获得指定板块的子板块列表
	 * @param forumId
	 * @param head
	 * @return
	 */
	public List<Forum> getChildrenForums(long forumId, Forum head){
		if(head.getIndex() == forumId) {
			return head.getChildren();
		} else if(head.getChildren() != null) {
			for(Forum forum : head.getChildren()) {
				List<Forum> list = getChildrenForums(forumId, forum);
				if(list != null)
					return list;
			}
		}
		return null;
	}
	
	/**
	 * Searches the cached tree, building it first if needed.
	 */
	public Forum getForumById(long forumId){
		return getForumById(forumId, getRootForum());
	}
	/**
	 * 查询指定ID的板块对象
	 * @param forumId
	 * @param head
	 * @return
	 */
	public Forum getForumById(long forumId, Forum head){
		Forum forum = null;
		if(head.getPid() == forumId){
			forum = head;
		} else if(head.getChildren() != null) {
			for(Forum _forum : head.getChildren()) {
				forum = getForumById(forumId, _forum);
				if(forum != null)
					break;
			}
		}
		return forum;
	}
	/**
	 * 从缓存中获取根版块
	 * @return
	 */
	public Forum getRootForum(){
		if (rootForum == null) {
			rootForum = new Forum();
			try {
				String text = getAllForums();
				if(text != null && !text.trim().equals("")) {
					// Keeps the text from the first "{" through the last "}", so characters
					// wrapped around the object are dropped. For example, "cb({...});" becomes
					// "{...}".
					int start = text.indexOf("{");
					if (start < 0) {
						text = "{" + text;
						start = 0;
					}
					int end = text.lastIndexOf("}") + 1;
					if (end < 0) {
						text += "}";
						end = text.length();
					}
					JSONObject jsonObject = new JSONObject(text.substring(start, end));
					readForumJson(jsonObject, rootForum);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Copies a fresh download over the stored bbs.config so the next parse uses it; the tree
		// already returned is not rebuilt. Each call made while the count is 1 starts another
		// thread, and a failure resets the count to 0 so the next getInstance makes it 1 again.
		if(executeCount == 1){
			// refresh the locally stored forum list in the background
			new Thread(){
				public void run() {
					try {
						File bbsJsonFile = HttpUtils.downloadWithCache(GET_ALL_FORUM_URL, 
								2, 3600, false);
						FileUtils.copyFile(bbsJsonFile, new File(appContext.getFilesDir() + File.separator + "bbs.config"));
					} catch (Exception e) {
						executeCount = 0;
						e.printStackTrace();
					}
				};
			}.start();
		}
		return rootForum;
	}
	/**
	 * 查询指定版块内的关键字的帖子列表
	 * @param forumId
	 * @param key
	 * @param pageIndex
	 * @return
	 */
	public String getTopicByKeyWord(long forumId, String key, int pageIndex) {
		String topics = null;
		if (SEARCH_TOPICS_URL != null) {
			StringBuilder url = new StringBuilder(SEARCH_TOPICS_URL);
			url.append("?req_enc=utf-8&resp_enc=utf-8");
			url.append("&q=").append(android.net.Uri.encode(key));
			url.append("&forumId=").append(forumId);
			url.append("&pageNo=").append(pageIndex);
			url.append("&pageSize=").append("20");
			try {
				topics = FileUtils.readTextFile(HttpUtils.downloadWithCache(url.toString(), 
						2, 0, true));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return topics;
	}
	/**
	 * 查询指定版块的热门帖子列表和全部帖子列表
	 * @param forumId
	 * @return
	 */
	public String getTopicFromSpecialForum(int forumId) {
		return getTopicFromSpecialForum(forumId, 0, 0);
	}
	/**
	 * 查询指定版块的热门帖子列表
	 * @param forumId
	 * @return
	 */
	public String getTopicFromSpecialForum(long forumId) {
		String jsonStr = null;
		if(GET_FORUM_HOT_TOPICS_URL != null) {
			StringBuilder sb = new StringBuilder(GET_FORUM_HOT_TOPICS_URL);
			// The id is appended straight to the configured base, so that base must end where the
			// id belongs.
			sb.append(forumId);
			try {
				jsonStr = FileUtils.readTextFile(HttpUtils.downloadWithCache(sb.toString(), 2, 3600, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}
	
	/**
	 * Paging parameters are added only when count > 0; otherwise the bare forum URL is fetched.
	 */
	public String getTopicFromSpecialForum(long forumId, int count, int page) {
		String jsonStr = null;
		if(GET_FORUM_TOPICS_URL != null) {
			StringBuilder sb = new StringBuilder(GET_FORUM_TOPICS_URL);
			sb.append(forumId);
			if(count > 0) {
				sb.append("?pageSize=");
				sb.append(count);
				sb.append("&pageNo=");
				sb.append(page);
			}
			try {
				jsonStr = FileUtils.readTextFile(HttpUtils.downloadWithCache(sb.toString(), 2, 0, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}
	
	/**
	 * 查询指定版块的帖子列表
	 * @param forumId
	 * @param sort
	 * @param count
	 * @param page
	 * @return
	 */
	public String getTopicFromSpecialForum(long forumId, String sort, int count, int page) {
		String jsonStr = null;
		if(GET_FORUM_TOPICS_URL != null) {
			StringBuilder sb = new StringBuilder(GET_FORUM_TOPICS_URL);
			sb.append(forumId);
			if(count > 0) {
				sb.append("?filter=");
				sb.append(sort);
				sb.append("&pageSize=");
				sb.append(count);
				sb.append("&pageNo=");
				sb.append(page);
			}
			try {
				jsonStr = FileUtils.readTextFile(HttpUtils.downloadWithCache(sb.toString(), 2, 0, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}
	
	/**
	 * 取得指定版块的热门贴请求URL路径
	 * @param forumId
	 * @return
	 */
	public String getTopicFromSpecialForumUrl(long forumId) {
		String urlStr = null;
		if(GET_FORUM_HOT_TOPICS_URL != null) {
			StringBuilder sb = new StringBuilder(GET_FORUM_HOT_TOPICS_URL);
			sb.append(forumId);
			urlStr = sb.toString();
		}
		return urlStr;
	}
	/**
	 * 取得指定版块的热门贴和所有帖子请求URL路径
	 * @param forumId
	 * @param count
	 * @param page
	 * @return
	 */
	public String getTopicFromSpecialForumUrl(long forumId, int count, int page) {
		String urlStr = null;
		if(GET_FORUM_TOPICS_URL != null) {
			StringBuilder sb = new StringBuilder(GET_FORUM_TOPICS_URL);
			sb.append(forumId);
			if(count > 0) {
				sb.append("?pageSize=");
				sb.append(count);
				sb.append("&pageNo=");
				sb.append(page);
			}
			urlStr = sb.toString();
		}
		return urlStr;
	}
	/**
	 * 取得指定版块的帖子列表请求URL路径
	 * @param forumId
	 * @param sort
	 * @param count
	 * @param page
	 * @return
	 */
	public String getTopicFromSpecialForumUrl(long forumId, String sort, int count, int page) {
		String urlStr = null;
		if(GET_FORUM_TOPICS_URL != null) {
			StringBuilder sb = new StringBuilder(GET_FORUM_TOPICS_URL);
			sb.append(forumId);
			if(count > 0) {
				sb.append("?filter=");
				sb.append(sort);
				sb.append("&pageSize=");
				sb.append(count);
				sb.append("&pageNo=");
				sb.append(page);
			}
			urlStr = sb.toString();
		}
		return urlStr;
	}
	
	/**
	 * Returns the digits of the last "topic-N.html" in the URL, so ".../topic-123.html" gives
	 * "123"; null if there is no match.
	 */
	public String getTopicId(String url) {
		String topicId = null;
		String p="topic-(\\d+)\\.html";
		Matcher m = Pattern.compile(p).matcher(url);
		while(m.find()){
			topicId = m.group(1);//取回数字  
		}
		return topicId;
	}
	/**
	 * Seeds bbs_favorite_data from the root forum's hot list only when the table is empty, with
	 * forum_order numbered 1, 2, 3 and so on. Reaching the root can start the background refresh.
	 */
	public void initHotData(){
		Cursor c = null;
		Forum root = getRootForum();
		List<Forum> hots = null;
		if (root != null) {
			hots = root.getHots();
		}
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		try{
			c = db.rawQuery("select * from bbs_favorite_data", null);
			if(c.getCount() == 0){
				int order = 1;
				if (hots != null) {
					for(Forum f : hots){
						db.execSQL("insert into bbs_favorite_data(forum_id,forum_name,forum_logo,forum_order) values(?,?,?,?)",
								new Object[]{f.getPid(), f.getPname(), f.getLogo(), order});
						order++;
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if( c != null)
				c.close();
		}
	}
	
	/**
	 * 发表新帖
	 * @param forumId
	 * @param subject
	 * @param body
	 * @param sessionId
	 * @return
	 */
	public String[] postNewTopic(int forumId, String subject, String body, String sessionId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", subject));
		params.add(new BasicNameValuePair("message", body));
		params.add(new BasicNameValuePair("agent", "2"));
		String[] data = getContentWithPost(POST_NEW_TOPIC_URL + forumId, sessionId, params);
		try{
			if("0".equals(data[0]))
				data[1] = new JSONObject(data[1]).getString("Location");
		} catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 回复帖子
	 * @param topicId
	 * @param body
	 * @param sessionId
	 * @return
	 */
	public String[] replyTheTopic(int topicId, String body, String sessionId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("message", body));
		params.add(new BasicNameValuePair("agent", "2"));
		// The topic id is appended straight to the configured reply interface.
		return getContentWithPost(REPLY_THE_TOPIC_URL + topicId, sessionId, params);
	}
	
	/**
	 * 上传图片到论坛
	 * @param file
	 * @param sessionId
	 * @return
	 */
	public String[] uploadPicture(File file, String sessionId){
		// Returns {code, url}, where the url is the first file entry from the server's reply.
		return uploadFileWithPost(UPLOAD_PICTURE_URL, file, sessionId);
	}
	
}
