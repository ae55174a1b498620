/*
 * Shows one page of a forum's topics, or a list of hot topics, fetched as JSON and drawn in a
 * ListView. onCreate reads the forum id from the intent and starts the first fetch. getData builds
 * the request URL from the paging fields (pageNo, pageSize) and the mode fields (filter,
 * isHotTopic), and getMessageHandler parses the reply into topics and refreshes the adapter. The
 * buttons and the dealMore dialog change those same fields and then call getData again. Favourites
 * are kept in the bbs_favorite_data SQLite table and through BbsDataService, and each change is
 * also recorded in SharePreferencesForUltrabook.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Topic;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsTopicListActivity extends BaseActivity {
	private ListViewAdapter adapter = new ListViewAdapter();// 列表数据控制器,它负责对内容填充.
	private ImageButton backButton;
	private ImageView next, favorite, pevious, function, jinghua,
			defaultImage, refresh;
	private TextView pageNumber;
	private ListView topicListView;
	private FrameLayout bbsTopicBanner;
	private SimpleDateFormat date = new SimpleDateFormat("yy-MM-dd HH:mm");
	private LayoutInflater mInflater;
	private Button sendTopic;
	/**
	 * Stays -1 when the intent carries no extras; dealMore refuses to add or remove a favourite
	 * while it is still -1.
	 */
	private long forumId = -1;
	/**
	 * Starts at 20, but each normal-list reply replaces it with the server's "pageSize" value.
	 */
	private int pageSize = 20;
	private int pageNo = 1;
	private int total = 0;
	private int pageCount = 0;
	/**
	 * null means the normal list and "pick" means the picked-topic list; getData and dealMore both
	 * branch on this value.
	 */
	private String filter = null;
	private String forumName;
	private String forumLogoUrl;
	/**
	 * Set in onCreate when the intent carries a non-empty "topicContent" extra; it selects the
	 * hot-topic URL and the hot-topic reply format.
	 */
	private boolean isHotTopic = false;
	private LinearLayout bottomLayout = null;
	private SQLiteDatabase bbsMainFavoriteDb = null;
	private Cursor bbsMainFavoriteCursor = null;
	private ProgressBar progressBar = null;
	private TextView tpicListTitle = null;
	private boolean isJingHua = false;
	
	private SharePreferencesForUltrabook spfu;
	

	/**
	 * onClickListener
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {

			int id = v.getId();
			// 点击[精华]
			if (id == R.id.bbs_topic_look_jinghua) {
				if (!isJingHua) {
					pageNo = 1;
					filter = "pick";
					// Sends a probe with the "pick" filter off the main thread before switching
					// modes, and handles its answer on the main thread. filter is set back to null
					// when the probe fails or returns no topics, so later getData calls keep
					// fetching the normal list.
					new Thread() {
						public void run() {
							final String tmpResult = BbsApiService.getInstance(BbsTopicListActivity.this).
									getTopicFromSpecialForum(forumId, filter, pageSize, pageNo);
							runOnUiThread(new Runnable() {
								public void run() {
									if (tmpResult == null) {
										filter = null;
										Toast.makeText(BbsTopicListActivity.this, getString(R.string.hit_network_failure), Toast.LENGTH_SHORT).show();
									} else {
										try {
											JSONObject json = new JSONObject(tmpResult);
											JSONArray tmpLength = json.getJSONArray("topicList");
											// An empty array leaves the activity in its current
											// mode and only clears the filter that was set for the
											// probe.
											if (tmpLength.length() == 0) {
												filter = null;
												progressBar.setVisibility(View.INVISIBLE);
												Toast.makeText(getApplicationContext(), "此板块没有精华帖",
														Toast.LENGTH_SHORT).show();
											} else {
												defaultImage.setVisibility(View.VISIBLE);
												progressBar.setVisibility(View.VISIBLE);
												isJingHua = true;
												jinghua.setImageResource(R.drawable.bbs_topic_look_quan);
												getData(false);
											}
										} catch (JSONException e) {
											Toast.makeText(BbsTopicListActivity.this,
													getString(R.string.hit_network_failure),
													Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}
								}
							});
						}
					}.start();
				} else {
					filter = null;
					isHotTopic = false;
					isJingHua = false;
					jinghua.setImageResource(R.drawable.bbs_topic_look_jinghua);
					getData(false);
				}
			}
			// 点击[上一页]
			else if (id == R.id.bbs_topic_page_pevious) {
				// Example: on page 1 the count drops to 0, is put back to 1, and no request is
				// sent; the loading views are only hidden.
				pageNo--;
				if (pageNo < 1) {
					defaultImage.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					pageNo = 1;
				} else {
					defaultImage.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					pageNumber.setText(pageNo + "/" + pageCount);
					getData(true);
				}
			}
			// 点击[下一页]
			else if (id == R.id.bbs_topic_page_next) {
				// Example: with pageCount 3 on page 3 the count rises to 4, is clamped back to 3,
				// and no request is sent.
				pageNo++;
				if (pageNo > pageCount) {
					defaultImage.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					pageNo = pageCount;
				}
				else if (pageNo <= pageCount) {
					pageNumber.setText(pageNo + "/" + pageCount);
					defaultImage.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					getData(true);
				}
			}
			// 点击[收藏]
			else if (id == R.id.bbs_favorite) {
				// A visible progress bar means a fetch is still running, so the favourite toggle
				// waits until forumName and the list have arrived.
				if(progressBar.getVisibility() == View.VISIBLE) {
					Toast.makeText(BbsTopicListActivity.this, "帖子列表加载中,请稍后收藏", Toast.LENGTH_SHORT).show();
					return;
				}
				addNewFavorite(forumId, forumName, forumLogoUrl);

			}
			// 点击[发表新帖]
			else if (id == R.id.bbs_topic_send_topic) {
			    Intent intent = new Intent(BbsTopicListActivity.this, BbsTopicNewActivity.class);
	            intent.putExtra("id", String.valueOf(forumId));
	            intent.putExtra("flag", "newTopic");
	            startActivity(intent);
			}
			// 点击[高级]
			else if (id == R.id.bbs_topic_page_function) {
				Intent intent = new Intent(BbsTopicListActivity.this,
						BbsSearchTopicActivity.class);
				intent.putExtra("id", forumId);
				startActivity(intent);
			}
			// 点击 "刷新" 按钮
			else if (id == R.id.bbs_topic_refresh) {
				// Always returns to page 1 and keeps the current mode.
				defaultImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				pageNo = 1;
				getData(true);
			}

		}
	};

	boolean alreadyStore = false;

	/**
	 * Runs for every getData call; it reads isHotTopic when the reply arrives, so the mode must
	 * not change between the request and the reply.
	 */
	private AsyncHttpResponseHandler getMessageHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			progressBar.setVisibility(View.INVISIBLE);
			SimpleToast.showNetworkException(BbsTopicListActivity.this);
		};

		public void onSuccess(int statusCode, String content) {
			try {
				// Clears the old page before parsing; if parsing then fails, topics stays empty
				// while the adapter count keeps its old value.
				topics.clear();
				if(isHotTopic) {
				    JSONArray jsonHotTopics = null;
				    JSONObject json = new JSONObject(content);
					jsonHotTopics = json.getJSONArray("topics");
					if (jsonHotTopics.length() == 0) {
					    progressBar.setVisibility(View.INVISIBLE);
						SimpleToast.show(BbsTopicListActivity.this, "没有相关数据",
								Toast.LENGTH_SHORT);
					}
					for (int i = 0; i < jsonHotTopics.length(); i++) {
						Topic forumTopicSummary = new Topic();
						JSONObject obj = (JSONObject) jsonHotTopics.opt(i);
						
						forumTopicSummary.setName(obj.getString("userName"));
						forumTopicSummary.setNickname(obj.getString("userName"));
						forumTopicSummary.setUserId(obj.getLong("userId"));
						forumTopicSummary.setFlag(obj.optString("type"));// 精或者图标记
						forumTopicSummary.setReplyCount(obj.optLong("replyCount"));
						forumTopicSummary.setTitle(obj.getString("title"));
						forumTopicSummary.setTopicId(obj.getLong("topicId"));
						forumTopicSummary.setUri(obj.getString("forumUrl"));
						forumTopicSummary.setView(obj.getLong("viewCount"));
						topics.add(forumTopicSummary);
						// count is only updated on the last element, so an empty reply leaves
						// count unchanged. getView and the item-click handler check against
						// topics.size(), so those rows stay blank and do nothing.
						if (i == jsonHotTopics.length() - 1) {
							adapter.count = topics.size();
						}
					}
					if(forumName != null || !"".equals(forumName)) {
						tpicListTitle.setText(forumName);
					}
					// The hot-topic reply carries no paging data, so the label uses whatever
					// pageNo and pageCount already hold.
					pageNumber.setText(pageNo + "/" + pageCount);
					adapter.notifyDataSetChanged();
					topicListView.setSelection(0);
					defaultImage.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					
				} else {
				    JSONObject jsonObject = new JSONObject(content);
					JSONObject jsonForum = jsonObject.optJSONObject("forum");
					// Keeps the earlier name when the reply has no "forum" object.
					forumName = jsonForum != null ? jsonForum.optString("name") : forumName;
					pageSize = jsonObject.getInt("pageSize");
					total = jsonObject.getInt("total");
					// Ceiling division, for example total 41 and pageSize 20 give (41 + 19) / 20 =
					// 3 pages, and total 0 gives 0 pages.
					pageCount = (total + pageSize - 1) / pageSize;
					JSONArray jsonTopics = jsonObject.getJSONArray("topicList");
					if (jsonTopics.length() == 0) {
						SimpleToast.show(BbsTopicListActivity.this, "没有相关数据",
								Toast.LENGTH_SHORT);
					}
					for (int i = 0; i < jsonTopics.length(); i++) {
						Topic forumTopicSummary = new Topic();
						JSONObject obj = (JSONObject) jsonTopics.opt(i);
						JSONObject user = (JSONObject) obj
								.getJSONObject("author");
						forumTopicSummary.setName(user.getString("name"));
						forumTopicSummary.setNickname(user.getString("nickname"));
						forumTopicSummary.setUserId(user.getLong("userId"));
						forumTopicSummary.setCreateAt(obj.getLong("createAt"));
						// optString returns an empty string when the key is missing, so flag is
						// never null and getView can call equals on it.
						forumTopicSummary.setFlag(obj.optString("flag"));
						forumTopicSummary.setReplyCount(obj
								.optLong("replyCount"));
						forumTopicSummary.setTitle(obj.getString("title"));
						forumTopicSummary.setTopicId(obj.getLong("topicId"));
						forumTopicSummary.setUri(obj.getString("uri"));
						forumTopicSummary.setView(obj.getLong("view"));
						topics.add(forumTopicSummary);
						if (i == jsonTopics.length() - 1) {
							adapter.count = topics.size();
						}
					}
					if(forumName != null || !"".equals(forumName)) {
						tpicListTitle.setText(forumName);
					}
					pageNumber.setText(pageNo + "/" + pageCount);
					adapter.notifyDataSetChanged();
					topicListView.setSelection(0);
					defaultImage.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				SimpleToast.showJsonException(BbsTopicListActivity.this);
			}
			// Runs after both the success path and the JSON-error path, so the spinner never stays
			// up after a reply.
			progressBar.setVisibility(View.INVISIBLE);
		};
	};

	/**
	 * The cache settings, with 60 * 60 as the lifetime, go to the HTTP client together with the
	 * useCache flag. The reply always goes to getMessageHandler.
	 */
	private void getData(boolean useCache) {
		int cachedTime = 60 * 60;
		CacheParams params = new CacheParams(1, cachedTime, useCache);
		BbsApiService api = BbsApiService.getInstance(BbsTopicListActivity.this);
		String urlTopicFromSpecialForum = "";
		// A filter takes priority over hot-topic mode. Only the hot-topic URL leaves out pageSize
		// and pageNo.
		if (filter != null) {
			urlTopicFromSpecialForum = api.getTopicFromSpecialForumUrl(forumId,
					filter, pageSize, pageNo);
		} else if (isHotTopic) {
			urlTopicFromSpecialForum = api
					.getTopicFromSpecialForumUrl(forumId);
		} else {
			urlTopicFromSpecialForum = api
					.getTopicFromSpecialForumUrl(forumId, pageSize, pageNo);
		}
		AsyncHttpClient.getHttpClientInstance().get(this,
				urlTopicFromSpecialForum, params, getMessageHandler);
	}

	/**
	 * Holds a row's views in the row's tag so that recycled rows skip the findViewById calls.
	 */
	class ViewHolder {
		TextView topicTitle;
		TextView nickname;
		TextView replyCount;
		TextView moods;
		ImageView image;
	}

	/**
	 * 列表数据控制器,它负责对内容填充.
	 * 
	 */
	private class ListViewAdapter extends BaseAdapter {
		/**
		 * Set only by getMessageHandler; it can be larger than topics.size() after an empty reply.
		 */
		int count = 0;

		public ListViewAdapter() {
		}

		public int getCount() {
			return count;
		}

		/**
		 * Returns the position rather than a Topic; callers look the row up in topics themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.bbs_topic_list_item, null);
				holder.topicTitle = (TextView) convertView
						.findViewById(R.id.bbs_topic_title);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.bbs_topic_nickname);
				holder.moods = (TextView) convertView
						.findViewById(R.id.bbs_topic_view);
				holder.replyCount = (TextView) convertView
						.findViewById(R.id.bbs_topic_replyCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards against a count that is larger than the list, which can happen after an empty
			// or failed reply.
			if (position < topics.size() && topics.size() > 0) {
				Topic topic = topics.get(position);
				String flag = topic.getFlag();
				if (flag.equals("精")) {
					// 用HTML给ListView加图片
					holder.topicTitle
							.setText(Html
									.fromHtml(
											"<img  src='" + R.drawable.bbs_topic_jing + "'/>", imageGetter,
											null));
					holder.topicTitle.append(" ");
				} else if (flag.equals("图")) {
					holder.topicTitle
							.setText(Html
									.fromHtml(
											"<img src='" + R.drawable.bbs_topic_tu + "' />", imageGetter,
											null));
					holder.topicTitle.append(" ");
				} 
				else 
				{holder.topicTitle.setText("");
				}
				holder.topicTitle.append(topic.getTitle());
				holder.nickname.setText(topic.getNickname());
				holder.moods.setText(String.valueOf(topic.getView()));
				holder.replyCount.setText(String.valueOf(topic.getReplyCount()));
			}
			return convertView;
		}

	}

	/**
	 * getForumFavoriteState 查询是否添加到了收藏
	 * 
	 * @return 是否已经收藏
	 */
	private boolean getForumFavoriteState() {
		// Returns true if any favourite row matches forumId; the cursor is closed in finally
		// whichever way the method returns.
		try {
			bbsMainFavoriteDb = Env.dbHelper.getWritableDatabase();
			bbsMainFavoriteCursor = bbsMainFavoriteDb
					.rawQuery(
							"select * from bbs_favorite_data where forum_id='"
									+ forumId + "'", null);
			if (bbsMainFavoriteCursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (bbsMainFavoriteCursor != null) {
				bbsMainFavoriteCursor.close();
			}
		}
	}
	
	
	/**
	 * 贴子取消收藏
	 */
	private void removeUltraboolLogo() {
        // Writes Env.isUltrabook under the forum's logo URL as the key, the same write as
        // sendUltraboolLogo.
        spfu = SharePreferencesForUltrabook.getInstance(getApplicationContext());
        spfu.put(forumLogoUrl, Env.isUltrabook);
    }
	
	
	/**
	 * 贴子收藏
	 */
    private void sendUltraboolLogo() {
        spfu = SharePreferencesForUltrabook.getInstance(getApplicationContext());
        spfu.put(forumLogoUrl, Env.isUltrabook);
    }

	/**
	 * setFavoriteIcon 设置收藏图标
	 */
	private void setFavoriteIcon() {
		// Sets the favourite icon from what the database holds at the time of the call. onCreate
		// calls it once.
		if (getForumFavoriteState()) {
			favorite.setImageResource(R.drawable.app_favorite_selected_button);
		} else {
			favorite.setImageResource(R.drawable.app_favorite_unselected_button);
		}
	}

	/**
	 * 添加到数据库.
	 * 
	 * @param forumId
	 * @param forumName
	 * @param forumLogoUrl
	 */
	public void addNewFavorite(long forumId, String forumName,
			String forumLogoUrl) {
		// Works as a toggle: an existing row is removed through BbsDataService, otherwise a new
		// row is inserted. Any exception is only printed, and the cursor is closed in finally.
		bbsMainFavoriteDb = Env.dbHelper.getWritableDatabase();
		try {
			bbsMainFavoriteCursor = bbsMainFavoriteDb
					.rawQuery(
							"select * from bbs_favorite_data where forum_id='"
									+ forumId + "'", null);
			if (bbsMainFavoriteCursor.getCount() > 0) {
				BbsDataService.delFavoriteForum(forumId, forumLogoUrl);
				removeUltraboolLogo();
				
				favorite.setImageResource(R.drawable.app_favorite_unselected_button);
				Toast.makeText(this, "已经为您取消收藏!", Toast.LENGTH_SHORT).show();
				return;
			}
			// String.valueOf turns a null name or logo URL into the text "null" before it is
			// stored. New rows always get forum_order 0.
			bbsMainFavoriteDb
					.execSQL("insert into bbs_favorite_data(forum_id,forum_name,forum_logo,forum_order) values(?,?,?,0)",
							new Object[] { forumId,
									String.valueOf(forumName),
									String.valueOf(forumLogoUrl) });
			favorite.setImageResource(R.drawable.app_favorite_selected_button);
			sendUltraboolLogo();
			
			Toast.makeText(this, "已经为您加入收藏!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bbsMainFavoriteCursor != null) {
				bbsMainFavoriteCursor.close();
			}
		}
	}
	/**
	 * Mofang.onPause and onResume are called in pairs with the activity lifecycle; onResume also
	 * passes a fixed page label.
	 */
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this,"论坛-(热门)帖子列表");
	}
	/**
	 * 0 刷新 1收藏/取消收藏 2精华
	 */
	public void dealMore() {
		int res = 0;
		// 如果收藏了此版块且没有进入精华
		if (filter == null && BbsDataService.isFavoriteForum(forumId, forumLogoUrl)) {
			res = R.array.select_dialog_item6;
		}
		// 如果没有收藏此版块且没有进入精华
		else if (filter == null && !BbsDataService.isFavoriteForum(forumId, forumLogoUrl)) {
			res = R.array.select_dialog_item5;
		}
		// 如果收藏此版块且 进入精华
		else if (BbsDataService.isFavoriteForum(forumId, forumLogoUrl)
				&& "pick".equals(filter)) {
			res = R.array.select_dialog_item10;
		}
		// 如果没有收藏此版块且 进入精华
		else if (!BbsDataService.isFavoriteForum(forumId, forumLogoUrl)
				&& "pick".equals(filter)) {
			res = R.array.select_dialog_item9;
		}
		// res stays 0, and no dialog opens, when filter holds a value other than null or "pick".
		if(res != 0){
			new AlertDialog.Builder(BbsTopicListActivity.this)
					.setTitle("请选择操作").setItems(res,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									// Item 0 reloads page 1 of the current mode.
									case 0:
										defaultImage.setVisibility(View.VISIBLE);
										progressBar.setVisibility(View.VISIBLE);
										pageNo = 1;
										getData(true);
										break;
									case 1:
										// Item 1 toggles the favourite through BbsDataService, not
										// through the SQL in addNewFavorite, and it does not
										// update the favourite icon.
										if (BbsDataService.isFavoriteForum(
												forumId, forumLogoUrl)) {
											if(forumId != -1) {
												BbsDataService.delFavoriteForum(
														forumId, forumLogoUrl);
												removeUltraboolLogo();
												Toast.makeText(getApplicationContext(),
														"取消成功", Toast.LENGTH_SHORT)
														.show();
											}
										} else if (forumId != -1
												&& !"".equals(forumName) && forumName != null) {
											// 收藏版块
											BbsDataService.AddNewFavoriteForum(
													forumId, forumName, forumLogoUrl);
											sendUltraboolLogo();
											Toast.makeText(getApplicationContext(),
															"收藏成功", Toast.LENGTH_SHORT)
																.show();
										} else {
										    Toast.makeText(getApplicationContext(),
													"收藏失败", Toast.LENGTH_SHORT)
												    .show();
										    removeUltraboolLogo();
										}
										break;
									case 2:
										// Item 2 leaves the "pick" list and reloads page 1 of the
										// normal list. It does nothing when no filter is set.
										if (filter != null) {
											pageNo = 1;
											filter = null;
											defaultImage
													.setVisibility(View.VISIBLE);
											progressBar
													.setVisibility(View.VISIBLE);
											getData(true);
										}
										break;
									default:
										break;
									}
								}
							}).create().show();
		}
	}
	public  void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.bbs_topic_list_activity);
		SkinUtils.setSkin(this, (FrameLayout)
				findViewById(R.id.bbs_topic_banner_image),
				"app_banner_background.png");
		topicListView = (ListView) findViewById(R.id.bbs_topic_list);
		jinghua = (ImageView) findViewById(R.id.bbs_topic_look_jinghua);
		pevious = (ImageView) findViewById(R.id.bbs_topic_page_pevious);
		next = (ImageView) findViewById(R.id.bbs_topic_page_next);
		favorite = (ImageView) findViewById(R.id.bbs_favorite);
		function = (ImageView) findViewById(R.id.bbs_topic_page_function);
		pageNumber = (TextView) findViewById(R.id.bbs_topic_list_pagenumber);
		sendTopic = (Button) findViewById(R.id.bbs_topic_send_topic);
		defaultImage = (ImageView) findViewById(R.id.bbs_topic_default_image);
		progressBar = (ProgressBar) findViewById(R.id.bbs_topic_list_loadprogress);
		tpicListTitle = (TextView) findViewById(R.id.bbs_topic_list_title);
		bbsTopicBanner = (FrameLayout) findViewById(R.id.bbs_topic_banner_image);
		bottomLayout = (LinearLayout) findViewById(R.id.bbs_topic_browser_bottom);
		refresh = (ImageView) findViewById(R.id.bbs_topic_refresh);
		Bundle bundle = new Bundle();
		Bundle extraBundle = this.getIntent().getExtras();
		if (extraBundle != null) {
			// When extras exist, "id" must hold a decimal string, or Long.parseLong throws and
			// onCreate fails.
			forumId = Long.parseLong(extraBundle.getString("id"));
			forumLogoUrl = extraBundle.getString("forumLogoUrl");
			// Hot-topic mode hides the banner and the bottom paging bar, because that list has no
			// pages.
			if (extraBundle.getString("topicContent") != null && !"".equals(extraBundle.getString("topicContent"))) {
				bbsTopicBanner.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				isHotTopic = true;
			}
		}
		mInflater = (LayoutInflater) getLayoutInflater();
		defaultImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// The adapter is attached before topics is assigned; this is harmless because count is
		// still 0 and no rows are requested.
		topicListView.setAdapter(adapter);
		topics = new ArrayList<Topic>();
		// topics must be non-null before this call, because the reply handler clears the list and
		// adds to it.
		getData(true);
		sendTopic.setOnClickListener(listener);
		jinghua.setOnClickListener(listener);
		pevious.setOnClickListener(listener);
		next.setOnClickListener(listener);
		function.setOnClickListener(listener);
		favorite.setOnClickListener(listener);
		refresh.setOnClickListener(listener);
		// 点击跳转方法.
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Opens the topic by its id and ignores taps on rows that have no Topic behind
				// them.
				if (topics.size() > 0 && position < topics.size()) {
					Intent intent = new Intent(BbsTopicListActivity.this,BbsTopicBrowserActivity.class);
					intent.putExtra("id", Long.toString(topics.get(position).getTopicId()));
					startActivity(intent);
				}
			}
		});
		setFavoriteIcon();
	}

	private List<Topic> topics;

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// source is the decimal resource id written into the img tag in getView.
			int id = Integer.parseInt(source);
			// 根据id从资源文件中获取图片对象
			Drawable d = getResources().getDrawable(id);
			// Html only draws a drawable once it has bounds, so the icon is given its natural
			// size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
}
