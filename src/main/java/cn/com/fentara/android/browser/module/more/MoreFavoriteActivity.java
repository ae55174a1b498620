/*
 * Shows favourites through a SimpleCursorAdapter over one query that is rerun on each resume and
 * after each delete. A row's type column picks which screen it opens and with which extras;
 * deletes go straight to user_favorites_data under the shared database lock. The adapter owns the
 * current cursor, replacing it on each load and closing it on destroy.
 */
package cn.com.fentara.android.browser.module.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.bbs.BbsTopicBrowserActivity;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.common.config.Env;

/**
 * The saved articles (type 0) and forum topics (type 1) of user_favorites_data, newest first:
 * one opens its article or topic, a long press deletes it, the delete button deletes them all.
 */
public class MoreFavoriteActivity extends BaseActivity {

    /**
     * The id is aliased as _id because CursorAdapter needs that column, which also makes it the id
     * given to list listeners; equal times fall back to the larger id first.
     */
    private static final String QUERY = "select id as _id, org_id, url, title, type from user_favorites_data"
            + " where type=0 or type=1 order by time desc, id desc";

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_favorite_activity);
        findViewById(R.id.more_favorite_activity_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.more_favorite_activity_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(MoreFavoriteActivity.this).setMessage("确定清空收藏吗？")
                        .setPositiveButton("清空", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only types 0 and 1 are cleared; other rows of the table stay.
                                delete("type=0 or type=1", null);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        ListView list = (ListView) findViewById(R.id.more_favorite_activity_list);
        list.setEmptyView(findViewById(R.id.more_favorite_activity_list_empty));
        // Starts without a cursor; the first one comes from onResume.
        adapter = new SimpleCursorAdapter(this, R.layout.more_favorite_activity_item, null,
                new String[] { "title" }, new int[] { R.id.more_favorite_activity_item_title });
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor row = (Cursor) adapter.getItem(position);
                Intent intent;
                // Type 0 opens the article by org_id; any other type, which the query limits to 1,
                // opens the topic by its address and title.
                if (row.getInt(row.getColumnIndex("type")) == 0) {
                    intent = new Intent(MoreFavoriteActivity.this, InformationArticleActivity.class);
                    intent.putExtra("id", row.getString(row.getColumnIndex("org_id")));
                } else {
                    intent = new Intent(MoreFavoriteActivity.this, BbsTopicBrowserActivity.class);
                    intent.putExtra("url", row.getString(row.getColumnIndex("url")));
                    intent.putExtra("title", row.getString(row.getColumnIndex("title")));
                }
                startActivity(intent);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id here is the row's _id; returning true keeps the long press from also
                // opening the entry.
                delete("id=?", new String[] { String.valueOf(id) });
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up favourites added or removed while another screen was in front.
        load();
    }

    private void delete(String where, String[] args) {
        synchronized (Env.dbHelper) {
            Env.dbHelper.getWritableDatabase().delete("user_favorites_data", where, args);
        }
        // Requeries so the list and its empty view show the change.
        load();
    }

    private void load() {
        synchronized (Env.dbHelper) {
            // changeCursor closes the previous cursor.
            adapter.changeCursor(Env.dbHelper.getReadableDatabase().rawQuery(QUERY, null));
        }
    }

    /** On the collection tab back asks the app's exit question, as the other tabs do. */
    @Override
    public void onBackPressed() {
        // isChild is true when another activity hosts this one, such as a tab; exit is then
        // handled by the application with the parent activity.
        if (isChild()) {
            ((FentaraBrowser) getApplication()).exit(getParent());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
