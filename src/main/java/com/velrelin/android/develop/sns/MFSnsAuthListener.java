package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * Called once authorization finishes; the context passed in is the authorization activity itself.
 */
public interface MFSnsAuthListener {
	/**
	 * 回调方法
	 * 
	 * @param context 上下文对象
	 * @param openUser 用户实体类
	 */
	void onSucceeded(Context context, MFSnsUser openUser);
}
