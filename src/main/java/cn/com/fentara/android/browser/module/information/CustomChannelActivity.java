/*
 * Edits which news channels sit in the strip and in which order. onCreate splits the channels from
 * ChannelUtils into nav and more by their display value, and buildRows flattens them into rows
 * under two header rows, which is all the adapter reads. Every tap or arrow click changes nav or
 * more in memory, then save numbers both lists into channel_data and rebuilds rows, so the screen
 * always shows the saved state.
 */
package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.common.config.Env;

import java.util.ArrayList;
import java.util.List;

/**
 * Customises the news channels (channel_data): the channels of the strip ("nav") and of the more
 * list ("more") under their headers. A tap moves a channel to the other list; its arrow moves it
 * one place up. Each change is saved at once.
 */
public class CustomChannelActivity extends BaseActivity {

    /**
     * Display values written to channel_data; any channel whose value is not NAV is loaded into
     * more.
     */
    private static final String NAV = "nav";
    private static final String MORE = "more";

    private final List<Channel> nav = new ArrayList<Channel>();
    private final List<Channel> more = new ArrayList<Channel>();
    /**
     * Header, nav, header, more: a position in the list view indexes straight into this list.
     */
    private final List<Channel> rows = new ArrayList<Channel>();
    private int backFlag;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drag_list_activity);
        Bundle extras = getIntent().getExtras();
        // Without extras the flag is 0, and onBackPressed then leaves Config.backFlag alone.
        backFlag = extras == null ? 0 : extras.getInt("backFlag");
        findViewById(R.id.drag_list_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        for (Channel channel : ChannelUtils.getNavAndEventChannel(this, 0)) {
            (NAV.equals(channel.getChannelDisplay()) ? nav : more).add(channel);
        }
        ListView list = (ListView) findViewById(R.id.drag_list);
        adapter = new ChannelAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Channel channel = rows.get(position);
                // Removal goes by equals; a channel leaving nav goes to the top of more, one
                // leaving more goes to the end of nav. Header rows are disabled in the adapter, so
                // they never reach here.
                if (nav.remove(channel)) {
                    more.add(0, channel);
                } else if (more.remove(channel)) {
                    nav.add(channel);
                }
                save();
            }
        });
        // Runs after the adapter is set, since buildRows calls notifyDataSetChanged on it.
        buildRows();
    }

    /** Tells the news tab which list the screen was opened from, as it reselects on return. */
    @Override
    public void onBackPressed() {
        if (backFlag == 1 || backFlag == 2) {
            Config.backFlag = backFlag;
        }
        super.onBackPressed();
    }

    private void buildRows() {
        rows.clear();
        rows.add(new Channel("现有栏目", "tag"));
        rows.addAll(nav);
        rows.add(new Channel("更多栏目", "tag"));
        rows.addAll(more);
        adapter.notifyDataSetChanged();
    }

    private void moveUp(Channel channel) {
        List<Channel> section = nav.contains(channel) ? nav : more;
        int index = section.indexOf(channel);
        // Index 0 is a no-op, so the first channel of more never moves up into nav.
        if (index > 0) {
            section.remove(index);
            section.add(index - 1, channel);
            save();
        }
    }

    /** Writes each channel's list and place, then shows them again. */
    private void save() {
        // Locks the shared Env.dbHelper, as the other database users of the app do, so these
        // updates are not interleaved with theirs.
        synchronized (Env.dbHelper) {
            for (List<Channel> section : new List[] { nav, more }) {
                for (int i = 0; i < section.size(); i++) {
                    Channel channel = section.get(i);
                    channel.setChannelDisplay(section == nav ? NAV : MORE);
                    // Orders run on across both lists: with nav [A, C] and more [B, D], A=1, C=2,
                    // B=3, D=4, so sorting by order alone puts every nav channel first.
                    channel.setChannelOrder(section == nav ? i + 1 : nav.size() + i + 1);
                    Env.dbHelper.getWritableDatabase().execSQL(
                            "update channel_data set channel_display=?, channel_order=? where id=?",
                            new Object[] { channel.getChannelDisplay(), channel.getChannelOrder(), channel.getId() });
                }
            }
        }
        buildRows();
    }

    private class ChannelAdapter extends BaseAdapter {

        public int getCount() {
            return rows.size();
        }

        public Object getItem(int position) {
            return rows.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows, marked by type "tag", are not clickable.
            return !"tag".equals(rows.get(position).getChannelType());
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final Channel channel = rows.get(position);
            if ("tag".equals(channel.getChannelType())) {
                View tag = getLayoutInflater().inflate(R.layout.drag_list_item_tag, parent, false);
                ((TextView) tag.findViewById(R.id.drag_list_item_text)).setText(channel.getChannelName());
                return tag;
            }
            View item = getLayoutInflater().inflate(R.layout.drag_list_item, parent, false);
            ((TextView) item.findViewById(R.id.drag_list_item_text)).setText(channel.getChannelName());
            item.findViewById(R.id.drag_list_item_image).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The arrow moves the channel this row was bound to, not the row position at
                    // click time.
                    moveUp(channel);
                }
            });
            return item;
        }
    }
}
