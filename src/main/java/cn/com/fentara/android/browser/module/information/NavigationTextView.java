/*
 * A TextView that also carries three strings set by its users: the address of the channel's list,
 * the channel's id and a counter id; the view only stores them and never reads them itself, and
 * each is null until set.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A channel's title in the channel strip, with the address of its list.
 */
public class NavigationTextView extends TextView {

    private String titleUrl;
    private String channelId;
    private String channelAdvert;

    public NavigationTextView(Context context) {
        super(context);
    }

    public NavigationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    /**
     * Setters store values as given, without checks.
     */
    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /** The counter id of the channel's articles. */
    public String getChannelAdvert() {
        return channelAdvert;
    }

    public void setChannelAdvert(String channelAdvert) {
        this.channelAdvert = channelAdvert;
    }
}
