/*
 * Binds ItemInfor entries to list rows, showing a thumbnail, a title coloured by whether its id is
 * in lookArticleIds, a date, a video badge chosen from the tags, and either a comment count or a
 * hidden comment area depending on the URL. The row count comes from setCount rather than from the
 * list size, so the caller must keep count and articleList in step. setLookArticleIds must be
 * called before any row with data is drawn. Row views are reused through a ViewHolder stored as
 * the row's tag.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.HttpLoad.ItemInfor;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.util.List;

public class InforAdapter extends BaseAdapter {

	/**
	 * Returned by getCount regardless of articleList size; positions past the end of the list get
	 * only the default image reset.
	 */
	private int count;
	private Context context = null;
	private LayoutInflater mInflater = null;
	private Drawable defaultDrawable = null;
	private List<ItemInfor> articleList = null;
	private List<String> lookArticleIds;
	private Resources resource = null;
	private ColorStateList readColor = null;
	private ColorStateList noReadColor = null;
	private AsynLoadImageUtils imageUtil = null;

	private boolean isFling = false;

	/**
	 * context must be an Activity, because the inflater is obtained through a cast. Both colour
	 * state lists are loaded once here.
	 */
	public InforAdapter(Context context, List<ItemInfor> articleList) {
		this.context = context;
		this.articleList = articleList;
		this.mInflater = ((Activity) context).getLayoutInflater();
		resource = context.getResources();
		defaultDrawable = context.getResources().getDrawable(
				R.drawable.app_thumb_default_80_60);
		readColor = resource
				.getColorStateList(R.drawable.information_list_item_tittle_look_color);
		noReadColor = resource
				.getColorStateList(R.drawable.information_list_item_tittle_color);
		imageUtil = AsynLoadImageUtils.getInstance();
	}

	/**
	 * A linear equality search, so its cost grows with the number of read ids. lookArticleIds must
	 * be non-null, since the loop reads its size.
	 */
	private boolean existNav(String articleId) {
		boolean existIn = false;
		for (int i = 0, num = lookArticleIds.size(); i < num; i++) {
			if (lookArticleIds.get(i).equals(articleId)) {
				existIn = true;
				break;
			}
		}
		return existIn;
	}

	public List<ItemInfor> getArticleList() {
		return articleList;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Returns the position itself, not the ItemInfor; use getArticleList().get(position) to get
	 * the data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<String> getLookArticleIds() {
		return lookArticleIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.information_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.article_title);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.pubDate = (TextView) convertView
					.findViewById(R.id.article_pubdate);
			viewHolder.cmtImage = (ImageView) convertView
					.findViewById(R.id.cmt_image);
			viewHolder.cmtCount = (TextView) convertView
					.findViewById(R.id.cmt_count);
			viewHolder.videoImage = (ImageView) convertView
					.findViewById(R.id.information_video_tag);
			viewHolder.url = "";
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The default drawable is set on every bind before loading, so a reused row does not keep
		// the previous row's image when the item has no image URL.
		viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.image.setImageDrawable(defaultDrawable);
		if (articleList != null && articleList.size() > 0
				&& position < articleList.size()) {
			ItemInfor feedItemInfor = articleList.get(position);
			// The counter call runs on every bind, so scrolling a row back into view sends it
			// again.
			if (feedItemInfor.getViewCounter() != null) {
				System.out.println("***info:"+feedItemInfor.getViewCounter());
				AdUtils.incCounterAsyn(feedItemInfor.getViewCounter());
			}
			String url = feedItemInfor.getImage();
			if (url != null && !"".equals(url)) {
				viewHolder.url = url;
				// The ImageView is tagged with its URL before the asynchronous load, and isFling
				// is passed through to the loader.
				viewHolder.image.setTag(url);
				imageUtil.loadAndFillImg(context, viewHolder.image, url, true,
						isFling);
			}
			viewHolder.title.setText(feedItemInfor.getTitle());
			if (existNav(feedItemInfor.getId())) {
				if (readColor != null) {
					viewHolder.title.setTextColor(readColor);
				}
			} else {
				if (noReadColor != null) {
					viewHolder.title.setTextColor(noReadColor);
				}
			}
			// getTags() must be non-null here. Any one of the four substrings shows the video
			// badge; otherwise the badge is removed from layout.
			String tags = feedItemInfor.getTags();
			if (tags.contains("游戏视频") || tags.contains("汽车视频")
					|| (tags.contains("PC视频")) || (tags.contains("pc视频"))) {
				viewHolder.videoImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.videoImage.setVisibility(View.GONE);

			}
			viewHolder.pubDate.setText(feedItemInfor.getPubDate());

			if (notDisplayCmtCount(feedItemInfor.getUrl())) {
				setNotDisplayCmtCount(viewHolder);
			} else {// 需要显示评论
				// A zero count shows a fixed invitation text instead of "0".
				if (feedItemInfor.getCmtCount() == 0) {
					viewHolder.cmtCount.setText("抢沙发");
				} else {
					viewHolder.cmtCount.setText(feedItemInfor.getCmtCount()
							+ "");
				}
				setDisplayCmtCount(viewHolder);
			}

		}

		return convertView;
	}

	// 产品、图集、论坛、品牌、车系、车型等地址不显示评论数量和小相机图标
	boolean notDisplayCmtCount(String url) {

		// A null URL hides the counts. The check is a plain substring test, so any URL containing
		// "model" or "brand" anywhere hides the count area.
		if (url == null)
			return true;
		return url.contains("product-detail")
				|| url.contains("album-photo")
				|| url.contains("bbs-topics")
				|| url.contains("bbs-topic")
				|| url.contains("brand")
				|| url.contains("serial")
				|| url.contains("model");

	}

	public void setArticleList(List<ItemInfor> articleList) {
		this.articleList = articleList;
	}

	public void setCount(int cnt) {
		this.count = cnt;
	}

	// 显示评论
	void setDisplayCmtCount(ViewHolder viewHolder) {
		viewHolder.cmtCount.setVisibility(View.VISIBLE);
		viewHolder.cmtImage.setVisibility(View.VISIBLE);
	}

	/**
	 * The flag is only passed to the image loader on later getView calls; it does not redraw rows
	 * by itself.
	 */
	public void setFling(boolean isFling) {
		this.isFling = isFling;
	}

	public void setLookArticleIds(List<String> lookArticleIds) {
		this.lookArticleIds = lookArticleIds;
	}

	// 不显示评论
	void setNotDisplayCmtCount(ViewHolder viewHolder) {
		viewHolder.cmtCount.setVisibility(View.GONE);
		viewHolder.cmtImage.setVisibility(View.GONE);
	}

	/**
	 * Holds the child views of one row, kept as the row view's tag so findViewById runs only when
	 * a row is first inflated.
	 */
	public class ViewHolder {
		ImageView image;
		ImageView writeImage;
		TextView title;
		TextView pubDate;
		TextView cmtCount;
		String url;
		ImageView videoImage;// 游戏视频汽车视频图标
		ImageView cmtImage;// 小相机图标

	}

}
