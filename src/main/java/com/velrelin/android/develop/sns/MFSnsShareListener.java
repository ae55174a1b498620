package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * Reports share results per platform; onFailed receives one of the SHARE_RESULT codes below as its
 * errorCode.
 */
public interface MFSnsShareListener {

	/**
	 * These strings are passed as errorCode to onFailed; the success value is part of the same set
	 * of codes.
	 */
	public static final String SHARE_RESULT_SUCCESS = "mf_share_success";
	public static final String SHARE_RESULT_FAILED = "mf_share_failed";
	public static final String SHARE_RESULT_TOKEN_INVALID = "mf_share_token_invalid";
	public static final String SHARE_RESULT_NET_ERROR = "mf_share_net_error";
	public static final String SHARE_RESULT_OUT_SEND_LIMIT = "mf_share_out_send_limit";
	public static final String SHARE_RESULT_IMAGE_TYPE_ERROR = "mf_share_image_type_error";
	public static final String SHARE_RESULT_IMAGE_TOO_LARGE = "mf_share_image_too_large";
	public static final String SHARE_RESULT_REPEAT = "mf_share_repeat";
	public static final String SHARE_RESULT_TEXT_TOO_LARGE ="mf_share_text_too_large";

	
	/**
	 * 分享成功
	 * 
	 * @param context 上下文对象
	 */
	public void onSucceeded(Context context);

	/**
	 * 微信分享成功
	 * 
	 * @param context 上下文对象
	 */
	public void onWeiXinSucceeded(Context context);

	/**
	 * 新浪微博分享成功
	 * 
	 * @param context 上下文对象
	 */
	public void onSinaSucceeded(Context context);

	/**
	 * 腾讯QQ空间分享成功
	 * 
	 * @param context 上下文对象
	 */
	public void onTencentQzoneSucceeded(Context context);

	/**
	 * 腾讯微博分享成功
	 * 
	 * @param context 上下文对象
	 */
	public void onTencentWeiBoSucceeded(Context context);

	/**
	 * 人人分享成功
	 * 
	 * @param context 上下文对象
	 */
	public void onRenrenSucceeded(Context context);

	/**
	 * 分享失败
	 * 
	 * @param context 上下文对象
	 * @param errorCode 错误码
	 */
	public void onFailed(Context context, String errorCode);
}
