/*
 * Describes one article with its id, title, several addresses (url, orgUrl, topicUrl, wapUrl,
 * url43g), its page addresses and the comment count. The class implements Serializable, and every
 * field is a String, a String array or an int, so all of them are part of its serialized form.
 * Each value is stored as given and returned unchanged.
 */
package cn.com.fentara.android.browser.model;

import java.io.Serializable;

/**
 * An article being read: its ids and addresses, its pages and its comment count (total).
 */
public class ArticleModel implements Serializable {

    private String id;
    private String orgUrl;
    /**
     * Nothing here ties pageTotal to pages.length; the two agree only if the caller sets both.
     */
    private int pageTotal;
    /**
     * The array is stored and returned as given, not copied, so changing one of its elements
     * changes the model.
     */
    private String[] pages;
    private String title;
    private String topicUrl;
    /**
     * Kept as a string, so callers must parse it before counting or comparing.
     */
    private String total;
    private String url;
    private String url43g;
    private String wapUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgUrl() {
        return orgUrl;
    }

    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public String[] getPages() {
        return pages;
    }

    public void setPages(String[] pages) {
        this.pages = pages;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl43g() {
        return url43g;
    }

    public void setUrl43g(String url43g) {
        this.url43g = url43g;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }
}
