/*
 * Shows a two-level list of forums under the forum index passed in the launching Intent. The list
 * is loaded on a background thread and filtered in memory by a search field. HandleForumTread
 * fetches the forum tree and posts a parent list and an index-aligned list of child lists to
 * myMessageHandler, which installs them as parentsForums and childrenForums. The adapter reads
 * only those two fields, so every list change works by replacing them. Typing or pressing search
 * rebuilds both lists from the full forums list, and back during a search reloads the full tree
 * instead of leaving. Tapping a leaf forum opens its topic list, or, when forumType is "favorite",
 * hands the choice back through static fields of BbsMainFavoriteActivity and finishes.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Forum;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的论坛分类列表
 */
@SuppressWarnings("unused")
public class BbsCategoryListActivity extends BaseActivity {

	/**
	 * Group list the adapter draws, replaced whole by the load handler or by a search result;
	 * index i here pairs with index i in childrenForums.
	 */
	private List<Forum> parentsForums = null;
	/**
	 * Child lists per group, at the same index as their parent in parentsForums; an entry may be
	 * null when that parent has no children, which getChildrenCount maps to 0.
	 */
	private List<List<Forum>> childrenForums = null;
	/**
	 * Built afresh on every text change or search click, then assigned to parentsForums, so the
	 * adapter reads this same list object.
	 */
	private List<Forum> searchParentsForums;
	private List<List<Forum>> searchChildrenForums;
	/**
	 * Full first-level forum list assigned by the loading thread; both search paths use it as
	 * their source and change nothing while it is null.
	 */
	private List<Forum> forums;
	private ExpandableListViewAdapter adapter;
	private EditText searchContent;
	private ImageButton searchButton, backButton;
	private FrameLayout bannerLayout = null;

	private TextView searchResultText, searchResultIsNullText;
	private BbsApiService bbsApiService;
	/**
	 * Parsed from the "forumIndex" extra and passed to getChildrenForums to choose which subtree
	 * is listed; stays 0 when the Intent has no extras.
	 */
	private long forumIndex;
	private ExpandableListView expandablelistView;
	private LayoutInflater layoutInflater = null;
	/**
	 * When true and the app ID is 5 or 8, the search bar is hidden one second after start; a
	 * downward drag on the list shows it again through applyHeaderPadding.
	 */
	private boolean hiddenSearchHead;

	/**
	 * Holder shared by group and child rows: child rows fill only fourmText, group rows fill both
	 * views.
	 */
	static class ViewHolder {
		TextView fourmText;
		ImageView imageView;
	}

	/**
	 * Only the value "favorite" changes behavior: it shows the banner and turns leaf clicks into a
	 * pick-and-return.
	 */
	private String forumType = null;
	private String forumName = null;
	private TextView forumNameView = null;

	/**
	 * 论坛分类表listView数据适配类
	 */
	public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

		Activity activity;

		/**
		 * Also sets the activity's layoutInflater field, which both getGroupView and getChildView
		 * inflate from, so the adapter must exist before any row is drawn.
		 */
		public ExpandableListViewAdapter(Activity activity) {
			this.activity = activity;
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Indexes straight into the aligned child list with no null check; getChildrenCount
			// reports 0 for null entries.
			return childrenForums.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, matching hasStableIds returning false, so an id changes
			// whenever a search reorders the lists.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean islastChind, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Rows are recycled: a holder is created and tagged once per inflated view, then
				// read back from the tag on reuse.
				convertView = layoutInflater.inflate(
						R.layout.bbs_category_expandable_child_list_item, null);
				holder.fourmText = (TextView) convertView
						.findViewById(R.id.bbs_children_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Bounds checks against the current lists; if they fail, the recycled row keeps the
			// text and background it had before.
			if (childrenForums.size() > 0
					&& groupPosition < childrenForums.size()) {
				// The last child in a group uses a different background drawable from the other
				// children.
				if (islastChind) {
					convertView
							.setBackgroundResource(R.drawable.bbs_categrory_last_children_list);
				} else {
					convertView
							.setBackgroundResource(R.drawable.bbs_categrory_children_list);
				}
				if (childrenForums.get(groupPosition).size() > 0
						&& childPosition < childrenForums.get(groupPosition)
								.size()) {
					Forum forum = childrenForums.get(groupPosition).get(
							childPosition);
					holder.fourmText.setText(forum.getPname());
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Gives 0 for an empty outer list or a null entry; for a parent matched only through
			// its children it counts just the matched ones, e.g. 2 of 5.
			return childrenForums.size() == 0
					|| childrenForums.get(groupPosition) == null ? 0
					: childrenForums.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parentsForums.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Returns 0 while parentsForums is null or empty.
			return parentsForums == null || parentsForums.size() == 0 ? 0
					: parentsForums.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.bbs_category_expandable_group_list_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.bbs_expandle_list_image);
				holder.fourmText = (TextView) convertView
						.findViewById(R.id.bbs_category_group_listitem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Icon choice: a forum with children shows the default parent image, a leaf shows
			// none, and an expanded group with a non-null child entry switches to the expand
			// image.
			if (parentsForums.size() > 0
					&& groupPosition < parentsForums.size()) {
				Forum forum = parentsForums.get(groupPosition);
				holder.fourmText.setText(forum.getPname());
				if (parentsForums.get(groupPosition).getChildren() != null
						&& parentsForums.get(groupPosition).getChildren().size() != 0) {
					holder.imageView
							.setBackgroundResource(R.drawable.bbs_forum_parent_default_image);
				} else {
					// Resource 0 clears the background, so a recycled row does not keep a previous
					// parent's icon.
					holder.imageView.setBackgroundResource(0);
				}
				if (isExpanded) {
					if (childrenForums.size() > 0
							&& childrenForums.get(groupPosition) != null) {
						holder.imageView
								.setBackgroundResource(R.drawable.bbs_forum_parent_expand_image);
					}
				}
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Every child is clickable; onChildClick does its own bounds checks.
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 初始化View和变量
		 */
		setContentView(R.layout.bbs_category_list_activity);
		SkinUtils.setSkin(this, (FrameLayout) findViewById(R.id.bbs_banner_layout), "app_banner_background.png");
		expandablelistView = (ExpandableListView) findViewById(R.id.bbs_category_expandable_listview);
		searchContent = (EditText) findViewById(R.id.bbs_search_keyword_field);
		searchButton = (ImageButton) findViewById(R.id.bbs_forum_search_button);
		backButton = (ImageButton) findViewById(R.id.bbs_category_listview_back);
		searchResultText = (TextView) findViewById(R.id.bbs_category_searchresult_text);
		searchResultIsNullText = (TextView) findViewById(R.id.bbs_category_searchresult_isnulltext);
		bannerLayout = (FrameLayout) findViewById(R.id.bbs_banner_layout);
		searchHead = (LinearLayout) findViewById(R.id.bbs_search_bar_layout_head);
		forumNameView = (TextView) findViewById(R.id.bbs_category_list_title);
		searchResultText.setVisibility(View.GONE);
		searchResultIsNullText.setVisibility(View.GONE);

		/**
		 * 获得Intent传递过来的数据
		 */
		Bundle intentExtra = new Bundle();
		// getExtras returns null when the Intent carries no extras, so the Bundle created above is
		// dropped and all four fields keep their defaults.
		intentExtra = getIntent().getExtras();
		if (intentExtra != null) {
			// The "forumIndex" extra must be a decimal string; a missing or non-numeric value
			// makes parseLong throw NumberFormatException and onCreate fails.
			forumIndex = Long.parseLong(intentExtra.getString("forumIndex"));
			forumType = intentExtra.getString("forumType");
			forumName = intentExtra.getString("forumName");
			hiddenSearchHead = intentExtra.getBoolean("hiddenSearchHead");
		}
		// This visibility is set again at the end of onCreate, so the final banner state comes
		// from that later block.
		if (forumType != null && "favorite".equals(forumType)) {
			bannerLayout.setVisibility(View.VISIBLE);
			forumNameView.setText(forumName);
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
		// The adapter exists before the loader starts but is attached to the list only when the
		// handler installs loaded data or a search finds results.
		adapter = new ExpandableListViewAdapter(this);
		// First load; back during a search starts this thread again to restore the full tree.
		new HandleForumTread().start();

		/**
		 * 返回：搜索状态下重新加载完整列表，否则退出页面
		 */
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// During a search, back only reloads the full list and clears the search flag; the
				// text field keeps its text.
				if (isSearch) {
					searchResultIsNullText.setVisibility(View.GONE);
					new HandleForumTread().start();
					isSearch = false;
				} else {
					onBackPressed();
				}
				searchResultText.setVisibility(View.GONE);
			}
		});
		/**
		 * 文本框中的文字一有改变即开始搜索结果
		 */
		searchContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getCurrentFocus();
				// Any edit counts as a search, including clearing the field; an empty string
				// matches every name because indexOf("") is 0, so clearing shows all forums
				// expanded.
				isSearch = true;
				searchParentsForums = new ArrayList<Forum>();
				List<Forum> spf = new ArrayList<Forum>();
				searchChildrenForums = new ArrayList<List<Forum>>();
				String searString = searchContent.getText().toString().trim()
						.toLowerCase();
				// With no forums loaded yet, typing changes nothing on screen.
				if (forums != null && !forums.isEmpty()) {
					for (int i = 0; i < forums.size(); i++) {
						// Case-insensitive substring match of the trimmed text; e.g. "ph" matches
						// "Photo" at index 0 and "Graphics" at index 3.
						if (forums.get(i).getPname().toLowerCase()
								.indexOf(searString) > -1) {
							searchParentsForums.add(forums.get(i));
							// When the parent name matches, its whole child list is kept
							// unfiltered. Parents without children get a null child entry, so
							// searchChildrenForums stays index-aligned with searchParentsForums.
							if (forums.get(i).getChildren() != null
									&& forums.get(i).getChildren().size() > 0) {
								searchChildrenForums.add(forums.get(i)
										.getChildren());
							} else {
								searchChildrenForums.add(null);
							}
						} else if (forums.get(i).getChildren() != null
								&& forums.get(i).getChildren().size() > 0) {
							// Reached only when the parent name did not match; keeps just the
							// children whose names match, so a parent with "Alpha" and "Beta" and
							// the query "be" is listed with only "Beta".
							List<Forum> matchedChildren = new ArrayList<Forum>();
							for (int j = 0; j < forums.get(i).getChildren()
									.size(); j++) {
								if (forums.get(i).getChildren().get(j)
										.getPname().toLowerCase()
										.indexOf(searString) > -1) {
									if (!searchParentsForums
											.contains(forums.get(i))) {
										searchParentsForums.add(forums.get(i));
									}
									if (!matchedChildren.contains(forums.get(i)
											.getChildren().get(j))) {
										matchedChildren.add(forums.get(i).getChildren()
												.get(j));
									}
								}
							}
							// Added only when non-empty, which is exactly when the parent was
							// added, so the two result lists stay index-aligned.
							if (matchedChildren.size() > 0) {
								searchChildrenForums.add(matchedChildren);
							}
						}
						// The swap into the adapter's lists runs once, on the last parent, after
						// both result lists are complete.
						if (i == forums.size() - 1) {
							parentsForums = searchParentsForums;
							childrenForums = searchChildrenForums;
							// No match: the emptied lists are shown through notifyDataSetChanged
							// and the empty-result text replaces the result label.
							if (searchParentsForums.size() == 0) {
								parentsForums.clear();
								childrenForums.clear();
								adapter.notifyDataSetChanged();
								searchResultText.setVisibility(View.GONE);
								searchResultIsNullText
										.setVisibility(View.VISIBLE);

								return;
							} else {
								searchResultText.setVisibility(View.VISIBLE);
								searchResultIsNullText
										.setVisibility(View.GONE);
								// Setting the adapter again rebuilds the list from the new lists,
								// then every group is expanded so matched children show without
								// tapping.
								expandablelistView.setAdapter(adapter);
								int groupCount = adapter.getGroupCount();
								for (int n = 0; n < groupCount; n++)
									expandablelistView.expandGroup(n);
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		/**
		 * 点击搜索按钮时搜索结果
		 */
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before the search runs.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchContent.getWindowToken(),
						0);
				isSearch = true;
				searchParentsForums = new ArrayList<Forum>();
				List<Forum> spf = new ArrayList<Forum>();
				searchChildrenForums = new ArrayList<List<Forum>>();
				String searString = searchContent.getText().toString().trim()
						.toLowerCase();

				// An empty query only shows a toast here, unlike typing, where an empty query
				// lists everything.
				if ("".equals(searString) || searString == null) {
					Toast.makeText(getApplicationContext(), "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				} else if (forums != null) {
					// Same matching as onTextChanged; with an empty forums list the loop does not
					// run and the screen stays as it was.
					for (int i = 0; i < forums.size(); i++) {
						if (forums.get(i).getPname().toLowerCase()
								.indexOf(searString) > -1) {
							searchParentsForums.add(forums.get(i));
							if (forums.get(i).getChildren() != null
									&& forums.get(i).getChildren().size() > 0) {
								searchChildrenForums.add(forums.get(i)
										.getChildren());
							} else {
								searchChildrenForums.add(null);
							}
						} else if (forums.get(i).getChildren() != null
								&& forums.get(i).getChildren().size() > 0) {
							List<Forum> matchedChildren = new ArrayList<Forum>();
							for (int j = 0; j < forums.get(i).getChildren()
									.size(); j++) {
								if (forums.get(i).getChildren().get(j)
										.getPname().toLowerCase()
										.indexOf(searString) > -1) {
									if (!searchParentsForums
											.contains(forums.get(i))) {
										searchParentsForums.add(forums.get(i));
									}
									if (!matchedChildren.contains(forums.get(i)
											.getChildren().get(j))) {
										matchedChildren.add(forums.get(i).getChildren()
												.get(j));
									}
								}
							}
							if (matchedChildren.size() > 0) {
								searchChildrenForums.add(matchedChildren);
							}
						}
						if (i == forums.size() - 1) {
							parentsForums = searchParentsForums;
							childrenForums = searchChildrenForums;
							if (searchParentsForums.size() == 0) {
								parentsForums.clear();
								childrenForums.clear();
								adapter.notifyDataSetChanged();
								searchResultText.setVisibility(View.GONE);
								searchResultIsNullText
										.setVisibility(View.VISIBLE);
								return;
							} else {
								searchResultText.setVisibility(View.VISIBLE);
								searchResultIsNullText
										.setVisibility(View.GONE);
								expandablelistView.setAdapter(adapter);
								int count = adapter.getGroupCount();
								for (int n = 0; n < count; n++)
									expandablelistView.expandGroup(n);
							}
						}
					}
				}
			}
		});
		/**
		 * 向下拖动时改变搜索栏的顶部内边距
		 */
		expandablelistView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Y is relative to the list view; the ACTION_DOWN value is the base for padding on
				// later moves.
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					applyHeaderPadding(event);
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger drops the extra padding at once; the header's visibility
					// is left as it is.
					searchHead.setPadding(0, 0, 0, 0);
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				// Returning false leaves the event to the list, so scrolling and clicks still work
				// while the header is stretched.
				return false;
			}
		});

		/**
		 * 对二级论坛的点击事件进行处理
		 */
		expandablelistView
				.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Positions are checked against the current lists, which may be search
						// results whose positions differ from the full tree.
						if (childrenForums.size() > 0
								&& groupPosition >= 0
								&& groupPosition < childrenForums.size()
								&& childPosition >= 0
								&& childPosition < childrenForums
										.get(groupPosition).size()) {
							long forumid = childrenForums.get(groupPosition)
									.get(childPosition).getPid();
							String forumName = childrenForums
									.get(groupPosition).get(childPosition)
									.getPname();
							String forumLogoUrl = childrenForums
									.get(groupPosition).get(childPosition)
									.getLogo();
							/**
							 * 从收藏讨论区进来时，记录所选论坛并返回
							 */
							if ("favorite".equals(forumType)) {
								// Favorite mode returns the choice through static fields of
								// BbsMainFavoriteActivity instead of a result Intent, then
								// finishes this screen.
								BbsMainFavoriteActivity.forumId = forumid;
								BbsMainFavoriteActivity.forumName = forumName;
								BbsMainFavoriteActivity.forumLogoUrl = forumLogoUrl;
								BbsMainFavoriteActivity.fromActivity = "BbsCategoryListActivity";
								SharePreferencesForUltrabook.getInstance(
										getApplicationContext()).put(
										forumLogoUrl, Env.isUltrabook);
								finish();
							} else {
								// Otherwise opens the topic list, passing the forum id as a
								// decimal string under "id" along with its logo URL.
								Intent intent = new Intent(
										BbsCategoryListActivity.this,
										BbsTopicListActivity.class);
								intent.putExtra("forumLogoUrl", forumLogoUrl);
								intent.putExtra("id",
										Long.toString(forumid));
								BbsCategoryListActivity.this
										.startActivity(intent);
							}
						}
						// Returning false leaves the click unconsumed.
						return false;
					}
				});

		/**
		 * 对一级论坛的点击事件进行处理
		 */
		expandablelistView
				.setOnGroupClickListener(new OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Only a group without children acts as a link, and a null or empty child
						// list both count; a group with children returns false and the list
						// expands or collapses it as usual.
						if (parentsForums.size() > 0
								&& (parentsForums.get(groupPosition)
										.getChildren() == null || parentsForums
										.get(groupPosition).getChildren().size() <= 0)) {
							long forumid = parentsForums.get(groupPosition)
									.getPid();
							String forumName = parentsForums.get(groupPosition)
									.getPname();
							String forumLogoUrl = parentsForums.get(
									groupPosition).getLogo();

							/**
							 * 从收藏讨论区进来时，记录所选论坛并返回
							 */
							if ("favorite".equals(forumType)) {
								BbsMainFavoriteActivity.forumId = forumid;
								BbsMainFavoriteActivity.forumName = forumName;
								BbsMainFavoriteActivity.forumLogoUrl = forumLogoUrl;
								BbsMainFavoriteActivity.fromActivity = "BbsCategoryListActivity";
								SharePreferencesForUltrabook.getInstance(
										getApplicationContext()).put(
										forumLogoUrl, Env.isUltrabook);
								finish();
							} else {

								Intent intent = new Intent(
										BbsCategoryListActivity.this,
										BbsTopicListActivity.class);
								intent.putExtra("forumLogoUrl", forumLogoUrl);
								intent.putExtra("id",
										Long.toString(forumid));
								BbsCategoryListActivity.this
										.startActivity(intent);
							}
						}
						return false;
					}
				});
		/**
		 * close ExpandableListView group indicator.
		 */
		expandablelistView.setGroupIndicator(null);

		// App IDs 5 and 8 get their own banner rules, overriding the visibility set earlier; every
		// other ID shows the banner with forumName as title.
		if (Env.appID == 5 || Env.appID == 8) {
			if (forumType != null && "favorite".equals(forumType)) {
				bannerLayout.setVisibility(View.VISIBLE);
			} else if (!hiddenSearchHead) {
				forumNameView.setText(forumName);
				bannerLayout.setVisibility(View.VISIBLE);
			} else {
				bannerLayout.setVisibility(View.GONE);
			}
			// The delay runs on a plain thread that only sends a message to startOverHandler,
			// because the search bar must be hidden on the main thread.
			if (hiddenSearchHead) {
				// 延迟一秒后隐藏搜索栏
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							startOverHandler.sendMessage(new Message());// Handler在主线程中处理
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			forumNameView.setText(forumName);
			bannerLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 加载论坛列表并通知界面刷新
	 */
	private class HandleForumTread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread and fills local lists; the handler swaps them into the
			// adapter's lists on the main thread when it receives what=0.
			List<Forum> loadedParents = new ArrayList<Forum>();
			List<List<Forum>> loadedChildren = new ArrayList<List<Forum>>();
			// The service calls run on this worker thread; assigning forums here makes it the
			// source for later searches.
			bbsApiService = BbsApiService.getInstance(BbsCategoryListActivity.this);
			Message msg = null;
			msg = myMessageHandler.obtainMessage();
			Forum forum = bbsApiService.getRootForum();
			forums = bbsApiService.getChildrenForums(forumIndex, forum);
			// A null or empty result sends what=1, which shows the network-failure toast.
			if (forums != null && forums.size() != 0) {
				for (int i = 0; i < forums.size(); i++) {
					Forum singleForum = forums.get(i);

					loadedParents.add(singleForum);
					// A null child list is stored as null and an empty one as is; both count as 0
					// children in the adapter.
					if (singleForum.getChildren() != null) {
						List<Forum> children = singleForum.getChildren();
						loadedChildren.add(children);
					} else {
						loadedChildren.add(null);
					}
				}
				if (loadedParents.size() > 0) {
					msg.what = 0;
					// Both lists travel in one Object array so the handler swaps them in together.
					msg.obj = new Object[] { loadedParents, loadedChildren };
					myMessageHandler.sendMessage(msg);
				} else {
					msg.what = 1;
					myMessageHandler.sendMessage(msg);
				}
			} else {
				msg.what = 1;
				myMessageHandler.sendMessage(msg);
			}
		}
	}

	private boolean isSearch = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back behaves like the on-screen back button; repeats of a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isSearch) {
				searchResultIsNullText.setVisibility(View.GONE);
				new HandleForumTread().start();
				isSearch = false;
			} else {
				onBackPressed();
			}
			searchResultText.setVisibility(View.GONE);
		}
		// Returns true for every key code, so no key event goes on to default handling.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "论坛-板块列表");
	}

	/**
	 * Y of the last ACTION_DOWN on the list, in the list's coordinates.
	 */
	private int mLastMotionY;
	private LinearLayout searchHead = null;

	/**
	 * Walks only the batched historical points of a move event, not its current point; each point
	 * past a 40-pixel dead zone sets top padding to the excess divided by 1.7, e.g. down at 100
	 * and a point at 200 gives (200-100-40)/1.7 = 35. Points within 40 pixels leave padding
	 * unchanged.
	 */
	private void applyHeaderPadding(MotionEvent motionEvent) {
		int pointerCount = motionEvent.getHistorySize();
		for (int i = 0; i < pointerCount; i++) {
			int historicalY = (int) motionEvent.getHistoricalY(i);
			int topPadding = (int) ((historicalY - mLastMotionY - 40) / 1.7);
			if (topPadding > 0) {
				searchHead.setVisibility(View.VISIBLE);
				searchHead.setPadding(0, topPadding, 0, 0);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there;
	 * each message hides the search bar.
	 */
	private Handler startOverHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			searchHead.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Object[] lists = (Object[]) msg.obj;
				// Unchecked casts follow the array built in HandleForumTread: index 0 holds
				// parents, index 1 the child lists.
				parentsForums = (List<Forum>) lists[0];
				childrenForums = (List<List<Forum>>) lists[1];
				// setAdapter rebuilds the list with every group collapsed, so a reload after a
				// search drops the search's expanded groups.
				expandablelistView.setAdapter(adapter);
				super.handleMessage(msg);
				break;
			case 1:
				// what=1 means the load produced no forums.
				Toast.makeText(BbsCategoryListActivity.this,
						getString(R.string.hit_network_failure),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

}
