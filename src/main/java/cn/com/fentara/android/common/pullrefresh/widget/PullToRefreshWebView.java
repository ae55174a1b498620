package cn.com.fentara.android.common.pullrefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that refreshes when pulled down from the top of its page.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are not passed to the WebView; they style this wrapper.
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        // Only the very top of the page lets a pull start.
        return getRefreshableView().getScrollY() == 0;
    }
}
