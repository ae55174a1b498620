/*
 * Shows the read topics from the local history table, newest first, in a cursor-backed list.
 * onResume reloads the cursor and connects the parent screen's clear button to deleting all
 * history. A tap opens the topic in BbsTopicBrowserActivity. onDestroy releases the cursor.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

/**
 * The forum home's history tab: the topics read (bbs_history_data), newest first; one opens the
 * topic, and the parent's "清空" button empties the history.
 */
public class BbsMainHistoryActivity extends BaseActivity {

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_main_history_activity);
        ListView list = (ListView) findViewById(R.id.bbs_main_history_list);
        list.setEmptyView(findViewById(R.id.bbs_main_history_empty_text));
        // Starts with no cursor; load in onResume supplies the first one.
        adapter = new SimpleCursorAdapter(this, R.layout.bbs_main_history_list_item, null,
                new String[] { "title" }, new int[] { R.id.bbs_main_history_list_item_title });
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the cursor already moved to the tapped row.
                Cursor row = (Cursor) adapter.getItem(position);
                Intent intent = new Intent(BbsMainHistoryActivity.this, BbsTopicBrowserActivity.class);
                intent.putExtra("url", row.getString(row.getColumnIndex("topic_url")));
                intent.putExtra("title", row.getString(row.getColumnIndex("title")));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getParent() != null) {
            // The button belongs to the parent layout, so its listener is set again on each
            // resume, and the tab resumed last owns it.
            Button clear = (Button) getParent().findViewById(R.id.bbs_main_edit);
            clear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    synchronized (Env.dbHelper) {
                        Env.dbHelper.getWritableDatabase().delete("bbs_history_data", null, null);
                    }
                    // Reloads after the delete so the list empties and the empty view shows.
                    load();
                }
            });
        }
        // Reloading on every resume picks up topics read on other screens.
        load();
    }

    private void load() {
        synchronized (Env.dbHelper) {
            // The id is aliased as _id because cursor adapters need that column. changeCursor
            // closes the previous cursor.
            adapter.changeCursor(Env.dbHelper.getReadableDatabase().rawQuery(
                    "select id as _id, title, topic_url from bbs_history_data order by visit_time desc", null));
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor before the screen goes away.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    /** Back on the forum home asks the app's exit question, as the other tabs' screens do. */
    @Override
    public void onBackPressed() {
        ((FentaraBrowser) getApplication()).exit(getParent());
    }
}
