/*
 * Base handler for JSON download results: handleMessage maps the what code to success, network
 * failure, empty data or parse failure, shows a short toast for each failure and leaves success to
 * the subclass. An optional view, such as a progress bar, is made visible while a message is
 * handled and hidden afterwards, for every code including unknown ones.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.ui.SimpleToast;

public abstract  class MyBaseHandler extends Handler {
	
	/** 下载成功 */
	public static final int DOWNLOAD_SUCCESS = 0x123;
	/** 网络异常 */
	public static final int NETWORK_EXCEPTION = 0x124;
	/** JSON数据为空 */
	public static final int DOWNLOAD_DATA_EMPTY = 0x125;
	/** JSON数据解析异常 */
	public static final int JSON_PARSE_EXCEPTION = 0x126;
	
	/** 上下文 */
	private Context context;
	/** Toast消息提示 */
	private String msg;
	/** 进度框 */
	protected View showView; 
	
	protected MyBaseHandler( Context context ){
		this( context , null );
	}
	
	protected MyBaseHandler( Context context ,
			View showView ){
		// showView may be null; the show and hide steps then do nothing.
		this.showView = showView;
		this.context = context;
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgressBar(){
		if( this.showView != null ){
			this.showView.setVisibility(View.GONE);
			Log.v(MyBaseHandler.class.getSimpleName(), "showView hide here");
		}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressBar(){
		if( this.showView != null ){
			this.showView.setVisibility(View.VISIBLE);
			Log.v(MyBaseHandler.class.getSimpleName(), "showView show here");
		}
	}
	
	/**
	 * JSON下载成功
	 * @param msg
	 */
	protected abstract void handleSuccess( Message msg );
	
	/**
	 * JSON网络下载异常
	 */
	protected void handleDownLoadException(){
		if( context != null ){
			msg = context.getResources().getString(R.string.hit_network_failure);
			SimpleToast.show(context, msg , Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * JSON内容为空
	 */
	public void handleJsonEmpty(){
		// Shows and hides showView itself, so a direct call outside handleMessage also ends with
		// it hidden.
		showProgressBar();
		if( context != null ){
			msg = context.getResources().getString(R.string.hit_no_data);
			SimpleToast.show(context, msg , Toast.LENGTH_SHORT);
		}
		hideProgressBar();
	}
	
	/**
	 * JSON解析失败
	 */
	protected void handleJsonParseException(){
		if( context != null ){
			msg = context.getResources().getString(R.string.hit_prase_json_failure);
			SimpleToast.show(context, msg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 消息处理
	 */
	@Override
	public void handleMessage(Message msg) {
		showProgressBar();
		// Codes other than the four above match no case and only toggle showView.
		switch (msg.what) {
			case DOWNLOAD_SUCCESS: {
				handleSuccess( msg );
				break;
			}
			case NETWORK_EXCEPTION:{
				handleDownLoadException();
				break;
			}
			case DOWNLOAD_DATA_EMPTY:{
				handleJsonEmpty();
				break;
			}
			case JSON_PARSE_EXCEPTION:{
				handleJsonParseException();
				break;
			}
		}
		// Hidden after handleSuccess returns, so subclass work finishes before the progress view
		// disappears.
		hideProgressBar();
	}
	
	
	

}
