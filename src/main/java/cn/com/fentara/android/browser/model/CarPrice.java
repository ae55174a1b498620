/*
 * Describes one price range of the car price list: a display title, an index id, and min and max
 * bounds as ints.
 */
package cn.com.fentara.android.browser.model;

/**
 * A price range of the car price list.
 */
public class CarPrice {

    private int indexId;
    private String title;
    /**
     * min and max are stored as given and default to 0; nothing here checks that min is not above
     * max.
     */
    private int min;
    private int max;

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
