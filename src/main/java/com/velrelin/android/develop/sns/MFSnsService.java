/*
 * Starts the SNS authorization and sharing screens by building intents for MFSnsOAuthActivity and
 * MFSnsUploadActivity. Before each screen starts, its callback is handed over through a static
 * setter. The platform-targeted share first checks for stored authorization. When none is stored,
 * it runs authorization and opens the upload screen from the auth success callback, so login
 * always comes before upload.
 */
package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;
import com.velrelin.android.develop.sns.activity.MFSnsUploadActivity;

public class MFSnsService {
	/**
	 * 新浪微博平台
	 */
	public static final int PLATFORM_SINA_WEIBO = 1;
	/**
	 * 腾讯微博平台
	 */
	public static final int PLATFORM_QQ_WEIBO = 2;
	/**
	 * QQ空间平台
	 */
	public static final int PLATFORM_QQ_QZONE = 3;
	/**
	 * 人人平台
	 */
	public static final int PLATFORM_RENREN = 4;

	/**
	 * 授权
	 * 
	 * @param context 上下文对象
	 * @param authPlatform  授权平台
	 */
	public static void auth(Context context, int authPlatform, MFSnsAuthListener authListener) {
		Intent intent = new Intent(context, MFSnsOAuthActivity.class);
		intent.putExtra("platform", authPlatform);
		// The listener is kept in a static field, so only the most recent caller's listener
		// survives until the activity reads it.
		MFSnsOAuthActivity.setAuthListener(authListener);
		context.startActivity(intent);
	}

	/**
	 * 
	 * @param context 上下文对象
	 * @param sharePlatform 分享平台
	 * @param content 分享内容
	 */
	public static void share(final Context context, final int sharePlatform, final MFSnsShareContent content,
			final MFSnsShareListener shareListener) {
		if (MFSnsUtil.isAuthorized(context, sharePlatform)) {
			// 已授权
			Intent intent = new Intent(context, MFSnsUploadActivity.class);
			intent.putExtra("platform", sharePlatform);
			intent.putExtra("content", content);
			MFSnsUploadActivity.setShareListener(shareListener);
			context.startActivity(intent);
		} else {
			// 未授权
			MFSnsAuthListener authListener = new MFSnsAuthListener() {

				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					((Activity) context).finish();
					Intent intent = new Intent(context, MFSnsUploadActivity.class);
					intent.putExtra("platform", sharePlatform);
					intent.putExtra("content", content);
					MFSnsUploadActivity.setShareListener(shareListener);
					context.startActivity(intent);
				}
			};
			auth(context, sharePlatform, authListener);
		}
	}

	/**
	 * 不指定平台分享
	 * 
	 * @param context 上下文对象
	 * @param content 分享内容
	 */
	public static void share(final Context context, MFSnsShareContent content, MFSnsShareListener shareListener) {
		// No platform extra is added here, unlike the platform-specific overload.
		Intent intent = new Intent(context, MFSnsUploadActivity.class);
		intent.putExtra("content", content);
		MFSnsUploadActivity.setShareListener(shareListener);
		context.startActivity(intent);
	}

}
