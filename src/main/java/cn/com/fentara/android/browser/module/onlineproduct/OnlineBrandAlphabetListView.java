package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.autoproduct.AlphabetListView;

import java.util.List;

/**
 * The brand list of a category, in groups by index, with the strip of its indexes: an index
 * touched selects its group.
 */
public class OnlineBrandAlphabetListView extends AlphabetListView {

    public OnlineBrandAlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The values are passed to AlphabetListView as they are.
        setAlphabetParamAndInit(R.drawable.brand_alaph_corner, 12, 4, 4, 4);
    }

    public void setAdapter(ExpandableListView listView, BaseExpandableListAdapter adapter,
            AlphabetPositionListener listener, List<String> indexes) {
        listView.setAdapter(adapter);
        // listView must be an ExpandableListView, since select casts it to one.
        bind(listView, listener, indexes);
    }

    @Override
    protected void select(ListView listView, int group) {
        ((ExpandableListView) listView).setSelectedGroup(group);
    }
}
