package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * An article page that turns to the previous or next page when pulled at its top or bottom.
 */
public class PullToUpAndDownWebView extends PullToPageBase<WebView> {

    public PullToUpAndDownWebView(Context context) {
        super(context);
    }

    public PullToUpAndDownWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createLoadableView(Context context, AttributeSet attrs) {
        // attrs is not passed on to the WebView.
        return new WebView(context);
    }

    @Override
    protected boolean isAtTop() {
        return getLoadableView().getScrollY() == 0;
    }

    @Override
    protected boolean isAtBottom() {
        WebView web = getLoadableView();
        // Content height is scaled to screen pixels, with 1 pixel of slack for rounding. Content
        // 1000 at scale 1.5 is 1500, so the bottom is reached once scrollY plus the height reaches
        // 1499.
        return web.getScrollY() + web.getHeight() >= (int) (web.getContentHeight() * web.getScale()) - 1;
    }
}
