/*
 * Holds a search result category's name, its result count and a separate text string.
 */
package cn.com.fentara.android.browser.model;

/**
 * A category of article search results and its count.
 */
public class SearchCategory {

    private String categoryName;
    /**
     * Zero until set.
     */
    private int count;
    private String text;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
