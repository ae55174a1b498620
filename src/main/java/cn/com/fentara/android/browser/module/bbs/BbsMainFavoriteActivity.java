/*
 * Shows the forum favourites grid and keeps it in step with a local bbs_favorite_data table. On
 * every resume the view is re-initialised, handed any forum staged in the static fields, prepared,
 * and put back into non-edit mode. The edit toggle button lives in the parent activity's layout,
 * so resetEditButton looks it up and rewires it each time. initHotData seeds the table from the
 * hot-forum list only when the table is empty, and isUpdateFavorite compares the view's logo list
 * with the table's row count.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Forum;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Description: 我的收藏
 * </p>
 */
public class BbsMainFavoriteActivity extends BaseActivity {

	/**
	 * Static so another screen can stage a forum here before this activity resumes; addNewFavorite
	 * copies it into the view.
	 */
	public static long forumId = 0;
	public static String forumName = null;
	public static String forumLogoUrl = null;
	
	/**
	 * One-shot trigger: only the value "BbsCategoryListActivity" causes an add, and addNewFavorite
	 * clears it so a later resume takes the other branch.
	 */
	public static String fromActivity = null;
	private BbsMainFavoriteView bbsMainFavoriteView = null;
	private Button bbsMainEditButton = null;
	
	private SQLiteDatabase bbsMainFavoriteDb = null;
    private Cursor bbsMainFavoriteCursor = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_main_favorite_activity);
        bbsMainFavoriteView = (BbsMainFavoriteView) findViewById(R.id.bbs_main_favorite_view);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
    @Override
    protected void onResume() {
    	bbsMainFavoriteView.init();
    	addNewFavorite();
    	
    	bbsMainFavoriteView.isEdit = false;
    	bbsMainFavoriteView.invalidate();
    	resetEditButton(false);
    	
        super.onResume();
        Mofang.onResume(this, "论坛-版块收藏");
    }
    public void resetEditButton(boolean isEdit){
    	bbsMainFavoriteView = (BbsMainFavoriteView) findViewById(R.id.bbs_main_favorite_view);
    	// Found through getParent(), so this works only when the activity is embedded in a parent
    	// whose layout holds bbs_main_edit.
    	bbsMainEditButton = (Button) getParent().findViewById(R.id.bbs_main_edit);
    	bbsMainFavoriteView.isEdit = isEdit;
    	if(isEdit){
    		bbsMainEditButton.setText("完成");
    	}else{
    		bbsMainEditButton.setText("编辑");
    	}
    	// A new listener replaces the old one on every call; it flips isEdit and the label
    	// together, then redraws.
    	bbsMainEditButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(bbsMainFavoriteView.isEdit){
					bbsMainEditButton.setText("编辑");
					bbsMainFavoriteView.isEdit = false;
				}else{
					bbsMainEditButton.setText("完成");
					bbsMainFavoriteView.isEdit = true;
				}
				bbsMainFavoriteView.invalidate();
			}
    	});
    }
    
    private void addNewFavorite(){
    	if(null != fromActivity && "BbsCategoryListActivity".equals(fromActivity)){
    		// actionAdd plus the copied id, name and logo tell the view to add this forum when
    		// prepare() runs.
    		bbsMainFavoriteView.actionAdd = true;
    		bbsMainFavoriteView.forumLogoUrl = forumLogoUrl;
    		bbsMainFavoriteView.forumId = forumId;
    		bbsMainFavoriteView.forumName = forumName;
    		fromActivity = null;
			bbsMainFavoriteView.prepare();
    	}else{
    		setContentView(R.layout.bbs_main_favorite_activity);
    		bbsMainFavoriteView.prepare();
    	}
    }
    
    // 初始化热门版块收藏文件
	public void initHotData() {
		BbsApiService bs = BbsApiService.getInstance(this);
		List<Forum> hots = null;
		Forum root = bs.getRootForum();

		if (null != root) {
			hots = root.getHots();
		}

		bbsMainFavoriteDb = Env.dbHelper.getWritableDatabase();
		try {
			String sql = "select * from bbs_favorite_data";
			bbsMainFavoriteCursor = bbsMainFavoriteDb.rawQuery(sql, null);
			// 如果本地没数据 则从接口获取热门节点写入 收藏数据表
			if (bbsMainFavoriteCursor.getCount() == 0) {
				// Orders start at 1 and follow the hot list's order, e.g. three hot forums get
				// forum_order 1, 2 and 3.
				int forumOrder = 1;
				if (null != hots) {
					Forum hot = null;
					for (Iterator<Forum> iterator = hots.iterator(); iterator.hasNext();) {
						hot = (Forum) iterator.next();
						sql = "insert into bbs_favorite_data(forum_id,forum_name,forum_logo,forum_order) values(?,?,?,?)";
						bbsMainFavoriteDb.execSQL(sql, new Object[] { hot.getPid(),
								String.valueOf(hot.getPname()), String.valueOf(hot.getLogo()), forumOrder });
						forumOrder ++;
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged; rows inserted before the error stay in the table.
			e.printStackTrace();
		} finally { 
			if (null != bbsMainFavoriteCursor)
				bbsMainFavoriteCursor.close();
		}

	}
	
	public boolean isUpdateFavorite() {
		bbsMainFavoriteDb = Env.dbHelper.getWritableDatabase();
		try {
			bbsMainFavoriteCursor = bbsMainFavoriteDb.rawQuery("select * from bbs_favorite_data", null);
			if(bbsMainFavoriteView.favoriteLogos == null){
				return false;
			}
			// False when the logo list has exactly one more entry than the table has rows, e.g. 6
			// logos and 5 rows; 6 and 6 reports an update.
			if (bbsMainFavoriteView.favoriteLogos.size() - 1 == bbsMainFavoriteCursor.getCount()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != bbsMainFavoriteCursor)
				bbsMainFavoriteCursor.close();
		}
		// Reached only when the query throws, which counts as no update.
		return false;
	}
}
