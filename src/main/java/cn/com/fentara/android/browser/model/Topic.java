/*
 * Carries one forum topic's list data as plain fields. Ids and counters are longs, and all the
 * text is kept as strings.
 */
package cn.com.fentara.android.browser.model;

/**
 * A forum topic in a list.
 */
public class Topic {

    /**
     * The topic and its author each have their own id; topicId names the topic, userId the author.
     */
    private long topicId;
    private String title;
    private String name;
    private String nickname;
    private long userId;
    private String flag;
    /**
     * Replies and views are counted separately, and nothing here keeps them in step.
     */
    private long replyCount;
    private String uri;
    private long view;
    /**
     * Stored as a raw long; no method here converts it.
     */
    private long createAt;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
}
