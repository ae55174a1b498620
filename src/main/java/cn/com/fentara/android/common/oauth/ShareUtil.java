/*
 * Builds and shows a five-item list dialog for sharing content. Items 0 to 3 call
 * MFSnsService.share with channel numbers 1 to 4 and log a usage event through Mofang.onEvent;
 * item 4 dismisses the dialog. For channels 2 and 3, an authorized user with an empty nickname
 * gets a long toast instead of a share. context is cast to Activity for event logging, so passing
 * any other Context throws ClassCastException on click.
 */
package cn.com.fentara.android.common.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsUtil;

/**
 * 魔方分享工具类
 * 
 */
@SuppressWarnings("deprecation")
public class ShareUtil {

	// 分享来自帖子
	public static final int FROM_ARTICLE = 1;

	// 分享来自话题
	public static final int FROM_TOPIC = 2;

	// 分享来自图片
	public static final int FROM_PHOTO = 3;

	/**
	 * Static, so it holds only the most recent dialog; each shareDialog call replaces it, and the
	 * cancel item dismisses whichever dialog is stored here when clicked.
	 */
	private static AlertDialog shareDialog = null;

	/**
	 * 分享对话框
	 * 
	 * @param context
	 * @param sharecontent
	 * @param type
	 *            所要分享的内容(FROM_ARTICLE:帖子,FROM_TOPIC:话题,FROM_PHOTO:图片)
	 */
	public static void shareDialog(final Context context,
			final MFSnsShareContent sharecontent, final int type) {
		// Order matters: the click index which maps to channel which + 1 for indices 0 to 3, and
		// index 4 is the cancel entry.
		String[] items = new String[] { "\u65b0\u6d6a\u5fae\u535a", "\u817e\u8baf\u5fae\u535a", "QQ\u7a7a\u95f4", "\u4eba\u4eba\u7f51", "\u53d6\u6d88" };
		shareDialog = new AlertDialog.Builder(context)
				.setTitle("\u5206\u4eab")
				.setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									MFSnsService.share(context, 1,
											sharecontent, null);
									Mofang.onEvent((Activity) context,
											"\u5206\u4eab\u529f\u80fd\u4f7f\u7528", "\u65b0\u6d6a\u5fae\u535a");
								} else if (which == 1) {
									// When channel 2 is already authorized, the stored user's
									// nickname decides between a toast and sharing. When it is not
									// authorized, the code shares directly.
									if (MFSnsUtil.isAuthorized(context, 2)) {
										if (MFSnsUtil.getOpenUser(context, 2)
												.getNickname().equals("")) {
											Toast.makeText(context, "\u5c1a\u672a\u5f00\u901a\u817e\u8baf\u5fae\u535a",
													Toast.LENGTH_LONG).show();
										} else {
											MFSnsService.share(context, 2,
													sharecontent, null);
											Mofang.onEvent((Activity) context,
													"\u5206\u4eab\u529f\u80fd\u4f7f\u7528", "\u817e\u8baf\u5fae\u535a");
										}
									} else {
										MFSnsService.share(context, 2,
												sharecontent, null);
										Mofang.onEvent((Activity) context,
												"\u5206\u4eab\u529f\u80fd\u4f7f\u7528", "\u817e\u8baf\u5fae\u535a");
									}
								} else if (which == 2) {
									// Same authorized-with-empty-nickname check as the branch
									// above, for channel 3.
									if (MFSnsUtil.isAuthorized(context, 3)) {
										if (MFSnsUtil.getOpenUser(context, 3)
												.getNickname().equals("")) {
											Toast.makeText(context, "\u5c1a\u672a\u5f00\u901aQQ\u7a7a\u95f4",
													Toast.LENGTH_LONG).show();
										} else {
											MFSnsService.share(context, 3,
													sharecontent, null);
											Mofang.onEvent((Activity) context,
													"\u5206\u4eab\u529f\u80fd\u4f7f\u7528", "QQ\u7a7a\u95f4");
										}
									} else {
										MFSnsService.share(context, 3,
												sharecontent, null);
										Mofang.onEvent((Activity) context,
												"\u5206\u4eab\u529f\u80fd\u4f7f\u7528", "QQ\u7a7a\u95f4");
									}
								} else if (which == 3) {
									// Channel 4 has no authorization check and always shares and
									// logs.
									MFSnsService.share(context, 4, sharecontent,
											null);
									Mofang.onEvent((Activity) context, "\u5206\u4eab\u529f\u80fd\u4f7f\u7528",
											"\u4eba\u4eba\u7f51");
								} else if (which == 4) {
									shareDialog.dismiss();
								}
							}
						}).create();
		shareDialog.show();
	}

}
