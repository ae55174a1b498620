/*
 * Lists the forum tree's top-level categories with their names and logos. A tap opens
 * BbsMobileActivity with the category's id, index and name passed as string extras. The adapter
 * and the click handler index the same list, so positions match.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Forum;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum home's category tab: the categories of the forum tree, each opening its hot topics and forums.
 */
public class BbsMainCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_main_category_activity);
        // Runs on the UI thread, and the root is used without a null check.
        Forum root = BbsApiService.getInstance(this).getRootForum();

        // Missing children become an empty list, so both the adapter and the click handler can
        // index it safely.
        final List<Forum> categories = root.getChildren() == null ? new ArrayList<Forum>() : root.getChildren();
        ListView list = (ListView) findViewById(R.id.bbs_main_category_list);
        list.setAdapter(new ForumAdapter(categories));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BbsMainCategoryActivity.this, BbsMobileActivity.class);
                // The ids are sent as strings, not longs, so the receiving screen must read them
                // with getStringExtra.
                intent.putExtra("forumId", Long.toString(categories.get(position).getPid()));
                intent.putExtra("forumIndex", Long.toString(categories.get(position).getIndex()));
                intent.putExtra("forumName", categories.get(position).getPname());
                intent.putExtra("forumType", "category");
                startActivity(intent);
            }
        });
    }

    private class ForumAdapter extends ArrayAdapter<Forum> {

        ForumAdapter(List<Forum> forums) {
            super(BbsMainCategoryActivity.this, R.layout.bbs_main_category_list_item, forums);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when there is none to recycle.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.bbs_main_category_list_item, parent, false);
            }
            Forum forum = getItem(position);
            ((TextView) convertView.findViewById(R.id.bbs_main_category_list_item_forum_name)).setText(forum.getPname());
            ImageView logo = (ImageView) convertView.findViewById(R.id.bbs_main_category_list_item_forum_logo);
            // Resets to the placeholder first, so a recycled row does not show the previous
            // forum's logo while the new one loads.
            logo.setImageResource(R.drawable.app_thumb_default_80_60);
            // The tag holds the logo address this row now expects.
            logo.setTag(forum.getLogo());
            AsynLoadImageUtils.getInstance().loadAndFillImg(getContext(), logo, forum.getLogo(), true);
            return convertView;
        }
    }

    /** Back on the forum home asks the app's exit question, as the other tabs' screens do. */
    @Override
    public void onBackPressed() {
        ((FentaraBrowser) getApplication()).exit(getParent());
    }
}
