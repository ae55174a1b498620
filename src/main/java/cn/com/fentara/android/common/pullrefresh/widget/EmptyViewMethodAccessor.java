package cn.com.fentara.android.common.pullrefresh.widget;

import android.view.View;

/**
 * Simple interface for objects that are accessing the setEmptyView() method
 * on a list or grid view.
 */
public abstract interface EmptyViewMethodAccessor
{

	/**
	 * Calls the <code>ListView.setEmptyView()</code> or <code>GridView.setEmptyView()</code>
	 */
	public void setEmptyView(View paramView);

	/**
	 * Called whenever we need to bypass any overridden <code>setEmptyView()</code>
	 * methods.
	 */
	public void setEmptyViewInternal(View paramView);

}
