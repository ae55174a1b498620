/*
 * Lists the city channels, marks the cached city, and on a tap stores the chosen name through
 * GamesChannelUtils and returns RESULT_OK; the back arrow just finishes, which leaves the result
 * as RESULT_CANCELED.
 */
package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.browser.utils.GamesChannelUtils;
import cn.com.fentara.android.common.config.Env;

import java.util.List;

/**
 * Picks the city of the local channel among the city channels; the choice is kept as the cached
 * city and the screen ends with RESULT_OK.
 */
public class InformationSelectCityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_select_city_activity);
        findViewById(R.id.information_select_city_back_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The list is channel index 3 of the client channels, taken from GamesChannelUtils when
        // Env.appID is 8 and from ChannelUtils otherwise.
        final List<Channel> cities = Env.appID == 8 ? GamesChannelUtils.getClientChannelByIndex(this, 3)
                : ChannelUtils.getClientChannelByIndex(this, 3);
        // Read once, so the highlight reflects the city cached when the screen opened.
        final String current = ChannelUtils.getCacheCity();
        ListView list = (ListView) findViewById(R.id.information_select_city_list);
        list.setAdapter(new ArrayAdapter<Channel>(this, R.layout.information_select_city_list_item, cities) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses recycled rows; setSelected is set on every bind so a recycled row never
                // keeps a stale highlight.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.information_select_city_list_item, parent, false);
                }
                String name = getItem(position).getChannelName();
                TextView text = (TextView) convertView.findViewById(R.id.information_select_city_list_item_layout);
                text.setText(name);
                // Match is by channel name, compared exactly; a null current city highlights
                // nothing.
                text.setSelected(name.equals(current));
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is stored through GamesChannelUtils whichever utility supplied the
                // list.
                GamesChannelUtils.upateCacheCity(cities.get(position).getChannelName());
                // RESULT_OK tells the opener a city was chosen.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
