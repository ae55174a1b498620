/*
 * Network helpers: fetches JSON text through a cached download, loads an image URL into an
 * ImageView asynchronously, and runs a JSON fetch on a shared thread pool while reporting the
 * outcome to a handler. downJSONAndSendHandlerMsg calls getJSONString on a pool thread and maps
 * its exceptions to message codes, while the caller blocks until the parsed object comes back.
 */
package cn.com.fentara.android.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineApiService;
import cn.com.fentara.android.common.exception.DataEmptyException;
import cn.com.fentara.android.common.exception.NetConnectException;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Cached pool shared by every downJSONAndSendHandlerMsg call; idle threads are reused.
	 */
	private static final ExecutorService exec = Executors.newCachedThreadPool();
	
	public static String nullStrToEmpty(String str) {
		return str != null ? str : "";
	}
	
	/**
	 * Returns null for a null or empty url; empty downloaded text raises DataEmptyException, and
	 * any other failure becomes NetConnectException.
	 */
	public static String getJSONString(String url, boolean bnfb) throws NetConnectException,
			DataEmptyException {
		if (url == null || url.equals("")) {
			return null;
		}
		String strJSON = new String();
		try {
			File filePath = HttpUtils.downloadWithCache(url, 1,
					3600, bnfb);
			strJSON = HttpLoad.getJsonStrByFile(filePath);
			if (strJSON.equals("")) {
				throw new DataEmptyException("空JSON异常");
			}
		} catch (Exception e) {
			// DataEmptyException is rethrown as is, so callers can tell empty data from a network
			// failure.
			if (e instanceof DataEmptyException) {
				throw (DataEmptyException) e;
			}
			e.printStackTrace();
			throw new NetConnectException("The internet connect exception");
		}
		return strJSON;
	}
	
	public static void loadPhoto(String path, final ImageView imageView, final int imgId) {
		if (path == null || imageView == null) {
			return;
		}
		
		// The placeholder is shown first and stays if the request fails, since only onSuccess
		// replaces it.
		AsyncHttpClient client = new AsyncHttpClient();
		// Responses whose content type is not PNG or JPEG are rejected by the handler.
		String[] allowedTypes = new String[] { "image/png", "image/jpeg" };
		// Download a file
		imageView.setImageResource(imgId);
		client.get(path, null, new BinaryHttpResponseHandler(allowedTypes) {

			@Override
			public void onSuccess(byte[] imgBytes) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
						imgBytes.length);
				// Bytes that don't decode fall back to the placeholder.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(imgId);
				}
			}
		});
		
	}
	
	/**
	 * 在线程池中下载JSON并解析，结果通过handler发送，同时等待并返回解析后的JSONObject
	 */
	public static <T extends MyBaseHandler> JSONObject downJSONAndSendHandlerMsg(final String url, final T handler) {
		
		JSONObject jsonObject = null;
		
		if (url != null && handler != null) {
			
			// Handler messages: 291 on success, carrying the parsed object in the "jsonObject"
			// bundle entry only when text came back; 292 for a network error, 293 for empty data,
			// 294 for unparsable JSON.
			Future<JSONObject> future = exec.submit(new Callable<JSONObject>() {

				@Override
				public JSONObject call() {
					JSONObject jsonObjectlc = null;
					try {
						String jsonString = getJSONString(url, false);
						Message msg = Message.obtain();
						if (jsonString != null) {
							jsonObjectlc = new JSONObject(jsonString);
							Bundle data = new Bundle();
							data.putSerializable("jsonObject", new OnlineApiService.MyJSONObject(jsonObjectlc));
							msg.setData(data);
						}
						msg.what = 291;
						handler.sendMessage(msg);
					} catch (NetConnectException ne) {
						handler.sendEmptyMessage(292);
						ne.printStackTrace();
					} catch (DataEmptyException de) {
						handler.sendEmptyMessage(293);
						de.printStackTrace();
					} catch (JSONException je) {
						handler.sendEmptyMessage(294);
						je.printStackTrace();
					}
					return jsonObjectlc;
				}
			});
			
			try {
				// Blocks the calling thread until the task finishes; when the task fails it
				// returns null, and that is what the caller gets.
				jsonObject = future.get();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}
		
		return jsonObject;
		
	}
	
	
}
