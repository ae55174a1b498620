/*
 * A horizontal scroll view that can be inflated from layout XML through its two-argument
 * constructor. Its scroll-range override returns the parent's value, so it scrolls like
 * HorizontalScrollView.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView{

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return super.computeHorizontalScrollRange();
	}
}
