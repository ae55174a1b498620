/*
 * Puts a ListView inside the pull-to-refresh frame of PullToRefreshBase and tells that frame when
 * a pull may begin. createRefreshableView builds the inner list, and isReadyForPull answers true
 * only while the list is empty or shows its first item with that item's top not above the top
 * padding.
 */
package cn.com.fentara.android.common.pullrefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down from its first item.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list inside, with the id android.R.id.list. */
    static class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built as InternalListView so that ListView's own setEmptyView stays reachable through
        // setEmptyViewInternal.
        ListView list = new InternalListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        // An empty list has nothing to scroll, so a pull may begin at once.
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // A first child whose top sits above the padding is partly scrolled off: top -5 with
        // padding 0 gives false.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }
}
