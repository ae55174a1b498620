/*
 * Hosts one of two child activities inside a FrameLayout and switches between them with two tabs:
 * a forum's topic list and its category list. onCreate reads forumIndex, forumType, forumId and
 * forumName from the intent extras and wires the tabs and back button to one click listener. It
 * then shows the topic list first. setContainerView starts the chosen child through the
 * LocalActivityManager under the tab's id and embeds its window's decor view.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.utils.SkinUtils;

/**
 * BbsMobileActivity 在热门话题和论坛列表之间切换的父类Activity
 */
public class BbsMobileActivity extends ActivityGroup {
	private LocalActivityManager localActivityManager = null;
	private FrameLayout containerView = null;
	private Intent containerIntent = null;
	private FrameLayout hotTopic = null;
	private FrameLayout forumList = null;
	private ImageView stateFocused = null;
	private ImageView stateDefault = null;
	private TextView textFocused = null;
	private TextView textDefault = null;
	private TextView tittle = null;
	private ImageButton back = null;
	private String forumType = null;
	private String forumName = "";

	private String forumId;
	private long forumIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_mobile_activity);
		SkinUtils.setSkin(this,
				(FrameLayout) findViewById(R.id.app_banner_background),
				"app_banner_background.png");
		hotTopic = (FrameLayout) findViewById(R.id.bbs_mobile_hot_topic);
		forumList = (FrameLayout) findViewById(R.id.bbs_mobile_forum_list);
		stateFocused = (ImageView) findViewById(R.id.bbs_mobile_option_foucus_bg);
		stateDefault = (ImageView) findViewById(R.id.bbs_mobile_option_default_bg);
		textFocused = (TextView) findViewById(R.id.bbs_mobile_option_foucus_text);
		textDefault = (TextView) findViewById(R.id.bbs_mobile_option_default_text);
		back = (ImageButton) findViewById(R.id.bbs_mobile_back);
		tittle = (TextView) findViewById(R.id.bbs_topic_titlte_text);
		containerView = (FrameLayout) findViewById(R.id.bbs_mobile_main_container);
		localActivityManager = this.getLocalActivityManager();
		Bundle b = new Bundle();
		// When extras exist, forumIndex must be a numeric string, since Long.parseLong throws on
		// null or other text; without extras the forum fields stay null and forumIndex stays 0.
		b = this.getIntent().getExtras();
		if (b != null) {
			forumIndex = Long.parseLong(b.getString("forumIndex"));
			forumType = b.getString("forumType");
			forumId = b.getString("forumId");
			forumName = b.getString("forumName");
			tittle.setText(forumName);
		}
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Each tab makes one of the two background images visible, turns its own text
				// near-black and turns the other tab's text gray.
				case R.id.bbs_mobile_hot_topic:
					setContainerView("topicContent", BbsTopicListActivity.class);
					stateFocused.setVisibility(View.VISIBLE);
					stateDefault.setVisibility(View.INVISIBLE);
					textFocused.setTextColor(Color.argb(255, 2, 1, 0));
					textDefault.setTextColor(Color.argb(255, 85, 85, 85));
					break;
				case R.id.bbs_mobile_forum_list:
					setContainerView("forumContent",
							BbsCategoryListActivity.class);
					stateFocused.setVisibility(View.INVISIBLE);
					stateDefault.setVisibility(View.VISIBLE);
					textFocused.setTextColor(Color.argb(255, 85, 85, 85));
					textDefault.setTextColor(Color.argb(255, 2, 1, 0));
					break;
				case R.id.bbs_mobile_back:
					onBackPressed();
					break;

				default:
					break;
				}
			}
		};
		hotTopic.setOnClickListener(listener);
		forumList.setOnClickListener(listener);
		back.setOnClickListener(listener);
		// The topic list is shown first, before any tab is clicked.
		setContainerView("topicContent", BbsTopicListActivity.class);
	}

	public void setContainerView(String contentName, Class<?> cls) {
		// The previous child's view is removed before the new one is added, so the container holds
		// one child view at a time.
		containerView.removeAllViews();
		containerIntent = new Intent(this, cls);
		containerView.setFocusable(true);
		containerView.requestFocusFromTouch();
		Bundle bundle = new Bundle();

		if ("topicContent".equals(contentName)) {// 当传进来的参数是TopicConent的时候把ForumId传进去
			// The forum id is passed under both keys; with no extras the concatenation yields the
			// text "null".
			bundle.putString("topicContent", "" + forumId);
			bundle.putString("id", "" + forumId);
		} else if ("forumContent".equals(contentName)) {// 当传进来的参数是ForumConent的时候把ForumIndex传过去
			bundle.putString("forumIndex", "" + forumIndex);
			bundle.putString("forumType", forumType);
			// The category list is also told to hide its search header.
			bundle.putBoolean("hiddenSearchHead", true);
		}
		containerIntent.putExtras(bundle);
		containerView.addView(
				localActivityManager.startActivity(contentName, containerIntent)
						.getDecorView());
	}
}
