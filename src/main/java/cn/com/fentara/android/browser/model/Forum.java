/*
 * Describes a node in a forum tree. The node links to child forums and to hot forums of the same
 * type, so trees of any depth can be built.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * A forum, with its parent, children and hot topics.
 */
public class Forum {

    /**
     * Sent as the "forumId" extra when a category is opened.
     */
    private long pid;
    private String pname;
    private String logo;
    /**
     * Sent as the "forumIndex" extra alongside the id.
     */
    private long index;
    private List<Forum> hots;
    /**
     * May be null when never set; BbsMainCategoryActivity uses an empty list in its place.
     */
    private List<Forum> children;

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public List<Forum> getHots() {
        return hots;
    }

    public void setHots(List<Forum> hots) {
        this.hots = hots;
    }

    public List<Forum> getChildren() {
        return children;
    }

    public void setChildren(List<Forum> children) {
        this.children = children;
    }
}
