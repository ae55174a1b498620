/*
 * Carries the id, title and address of one article found by search.
 */
package cn.com.fentara.android.browser.model;

/**
 * An article found by the search.
 */
public class SearchResult {

    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
