/*
 * Represents a news channel row with its identifiers, order, display and advert values, a time
 * value, a URL and an optional list of child channels. Two channels are equal when their
 * channelId, parentId, channelType and channelName all agree, not when they are the same object,
 * so lists and hash sets treat separately loaded copies of a row as one channel. The row key id,
 * the order, the time and the other fields are left out of that comparison.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * A news channel (table channel_data or games_channel_data), with its sub-channels.
 */
public class Channel {

    /**
     * Separate from channelId and ignored by equals and hashCode, so two instances that differ
     * only here compare equal.
     */
    private long id;
    private long channelId;
    private String channelName;
    private String channelType;
    private long channelOrder;
    private String channelDisplay;
    private long channelAdvert;
    private long parentId;
    private long time;
    private String url;
    /**
     * Stored by reference and not part of equals, so two parents with different children can still
     * be equal.
     */
    private List<Channel> childChannels;

    /** The same channel: same id, type, name and parent. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) o;
        // Strings are compared in a null-tolerant way: two null types, or two null names, count as
        // equal.
        return channelId == other.channelId && parentId == other.parentId
                && (channelType == null ? other.channelType == null : channelType.equals(other.channelType))
                && (channelName == null ? other.channelName == null : channelName.equals(other.channelName));
    }

    @Override
    public int hashCode() {
        // Uses channelId, parentId and channelName, all of which equals also compares, so equal
        // channels always get equal hashes; leaving out channelType only makes collisions more
        // likely. Example: channelId 3, parentId 1 and a null name give (int)(3*31+1) + 0 = 94.
        return (int) (channelId * 31 + parentId) + (channelName == null ? 0 : channelName.hashCode());
    }

    public Channel() {
    }

    /**
     * Sets only the name and type and leaves the ids at 0, so two channels built this way with the
     * same name and type are equal.
     */
    public Channel(String channelName, String channelType) {
        this.channelName = channelName;
        this.channelType = channelType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public long getChannelOrder() {
        return channelOrder;
    }

    public void setChannelOrder(long channelOrder) {
        this.channelOrder = channelOrder;
    }

    public String getChannelDisplay() {
        return channelDisplay;
    }

    public void setChannelDisplay(String channelDisplay) {
        this.channelDisplay = channelDisplay;
    }

    public long getChannelAdvert() {
        return channelAdvert;
    }

    public void setChannelAdvert(long channelAdvert) {
        this.channelAdvert = channelAdvert;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Channel> getChildChannels() {
        return childChannels;
    }

    public void setChildChannels(List<Channel> childChannels) {
        this.childChannels = childChannels;
    }
}
