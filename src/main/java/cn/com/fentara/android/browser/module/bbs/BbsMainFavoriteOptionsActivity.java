/*
 * Lists the root forum's child forums so the user can pick one to open in BbsCategoryListActivity.
 * onCreate builds the rows from BbsApiService, binds them with CategoryAdapter, sizes a bitmap
 * array to the row count and starts a thread that downloads each logo into that array. When the
 * thread ends it posts message 1, and the handler rebuilds the adapter so the rows redraw with the
 * downloaded logos. Tapping a row opens the category list with the row's index and name and a
 * favorite type, then closes this screen.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Forum;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.ResUtils;

import com.velrelin.android.basic.Mofang;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description: 选择版
 * </p>
 */
public class BbsMainFavoriteOptionsActivity extends BaseActivity {

	private ListView bbsMainCategoryList = null;
	private List<Map<String, String>> bbsMainCategoryData = null;
	private CategoryAdapter adapter = null;
	private Intent subFavotiteOptions = null;
	/**
	 * Indexed like bbsMainCategoryData; written by the download thread, read by getView, with a
	 * null slot meaning no logo is loaded.
	 */
	private Bitmap[] bbsMainCategoryImages = null;

	public SharedPreferences prefs;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_main_favorite_options_activity);
		bbsMainCategoryList = (ListView) findViewById(R.id.bbs_main_favorite_options_list);

		bbsMainCategoryData = getBbsCategoryData();
		adapter = new CategoryAdapter(this, bbsMainCategoryData,
				R.layout.bbs_main_category_list_item, new String[] { "forumId",
						"forumName", "forumIndex", "forumLogo" }, new int[] {
						R.id.bbs_main_category_list_item_forum_id,
						R.id.bbs_main_category_list_item_forum_name,
						R.id.bbs_main_category_list_item_forum_index,
						R.id.bbs_main_category_list_item_forum_logo });
		bbsMainCategoryList.setAdapter(adapter);
		// Sized after the data loads, one slot per row, and created before the thread starts
		// because the thread loops over its length.
		bbsMainCategoryImages = new Bitmap[bbsMainCategoryData.size()];

		new BbsMainCategotyImageThread().start();
		((ImageButton) findViewById(R.id.bbs_main_favorite_options_back))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						BbsMainFavoriteOptionsActivity.this.onBackPressed();
				}
		});

		bbsMainCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String forumName = (String)bbsMainCategoryData.get(position).get("forumName");
				// Only for app id 5 does a tap set the global Env.isUltrabook: true when the forum
				// name equals "超极本论坛", false otherwise.
				if(Env.appID==5 && bbsMainCategoryData!=null && bbsMainCategoryData.size()>0){
					Env.isUltrabook = false;
					if(forumName!=null && forumName.equals("超极本论坛")){
						Env.isUltrabook = true;
					}
					else{
						Env.isUltrabook = false;
					}
				}
				
				// The index is read back from the tapped row's TextView, which getView filled from
				// the row's forumIndex value.
				TextView index = (TextView) view
						.findViewById(R.id.bbs_main_category_list_item_forum_index);
				subFavotiteOptions = new Intent(
						BbsMainFavoriteOptionsActivity.this,
						BbsCategoryListActivity.class);
				subFavotiteOptions.putExtra("forumIndex", index.getText().toString());
				subFavotiteOptions.putExtra("forumType", "favorite");
				subFavotiteOptions.putExtra("forumName", forumName);
				
				startActivity(subFavotiteOptions);
				// Finishing removes this picker from the back stack, so going back from the
				// category list skips it.
				BbsMainFavoriteOptionsActivity.this.finish();
			}
		});
		
		prefs = this.getSharedPreferences("isUltrabook", Context.MODE_PRIVATE);
	}

	/**
	 * Each child forum becomes one map keyed forumIndex, forumId, forumName and forumLogo, in
	 * child order. Any exception, including one from a null root, is caught, so the caller gets
	 * the rows built before it, possibly none.
	 */
	public List<Map<String, String>> getBbsCategoryData() {
		Map<String, String> map = null;
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		BbsApiService bs = BbsApiService.getInstance(this);

		try {
			Forum root = bs.getRootForum();
			List<Forum> children = root.getChildren();
			Forum forum;

			if (null != children) {
				int count = children.size();

				if (count > 0) {
					for (int i = 0; i < count; i++) {
						map = new HashMap<String, String>();
						forum = children.get(i);
						map.put("forumIndex", String.valueOf(forum.getIndex()));
						map.put("forumId", String.valueOf(forum.getPid()));
						map.put("forumName", forum.getPname());
						map.put("forumLogo", forum.getLogo());
						result.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	class CategoryAdapter extends SimpleAdapter {

		private LayoutInflater layoutInflater = null;
		private int resource;
		private List<? extends Map<String, ?>> data;

		public CategoryAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.layoutInflater = LayoutInflater.from(context);
			this.data = data;
			this.resource = resource;
		}

		/**
		 * Inflates a fresh row on every call rather than reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View convertView_ = this.layoutInflater.inflate(this.resource, null);

			TextView textView = null;
			
			textView = (TextView) convertView_
					.findViewById(R.id.bbs_main_category_list_item_forum_name);
			textView.setText((String) this.data.get(position).get("forumName"));
			
			textView = (TextView) convertView_
					.findViewById(R.id.bbs_main_category_list_item_forum_id);
			textView.setText((String) this.data.get(position).get("forumId"));

			textView = (TextView) convertView_
					.findViewById(R.id.bbs_main_category_list_item_forum_index);
			textView.setText((String) this.data.get(position).get("forumIndex"));

			ImageView pic = (ImageView) convertView_
					.findViewById(R.id.bbs_main_category_list_item_forum_logo);
			// A bundled asset named by the URL-encoded logo link is tried first, then the bitmap
			// the download thread stored at this position; rows with a null or empty link get no
			// image.
			if (null != this.data.get(position).get("forumLogo")
					&& !"".equals(this.data.get(position).get("forumLogo"))) {
				try {
					Bitmap bitmap = ResUtils.getAssertBitmap(BbsMainFavoriteOptionsActivity.this, 
							URLEncoder.encode((String) this.data.get(position).get("forumLogo"), "utf-8"));
					if (null != bitmap) {
						pic.setImageBitmap(bitmap);
					}else if (position < bbsMainCategoryImages.length
							&& null != bbsMainCategoryImages[position])
						pic.setImageBitmap(bbsMainCategoryImages[position]);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			return convertView_;
		}
	}

	/**
	 * Each non-empty logo link is fetched through HttpUtils' cache and decoded into the same
	 * index; a failed row is logged and left null.
	 */
	class BbsMainCategotyImageThread extends Thread {
		@Override
		public void run() {
			for (int i = 0; i < bbsMainCategoryImages.length; i++) {
				String link = (String) bbsMainCategoryData.get(i).get(
					"forumLogo");

				if (null != link && !"".equals(link)) {
					try {
						String filename = HttpUtils.downloadWithCache(link,
							2, 1209600, false).getPath();
						bbsMainCategoryImages[i] = BitmapFactory.decodeFile(filename);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Sent after the loop whether or not any download worked, so the list is rebuilt once.
			Message msg = bbsMainCategoryHandler.obtainMessage();
			msg.what = 1;
			bbsMainCategoryHandler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper and the
	 * adapter swap happens on the UI thread.
	 */
	private Handler bbsMainCategoryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Setting a new adapter over the same data makes the list call getView again,
				// which now finds the downloaded bitmaps.
				adapter = new CategoryAdapter(BbsMainFavoriteOptionsActivity.this,
						bbsMainCategoryData,
						R.layout.bbs_main_category_list_item,
						new String[] { "forumId", "forumName", "forumIndex",
								"forumLogo" }, new int[] {
								R.id.bbs_main_category_list_item_forum_id,
								R.id.bbs_main_category_list_item_forum_name,
								R.id.bbs_main_category_list_item_forum_index,
								R.id.bbs_main_category_list_item_forum_logo });
				bbsMainCategoryList.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
    @Override
    protected void onResume() {        
        super.onResume();
        Mofang.onResume(this, "论坛-添加板块收藏");
    }
}
