/*
 * Both kinds of row in a brand's list share this one type, so a single ordered list can hold
 * headings and series together. tag is the only field that tells them apart. Every other value is
 * stored as given.
 */
package cn.com.fentara.android.browser.model;

/**
 * A series of a brand, or a manufacturer heading (tag) in the brand's list.
 */
public class CarBrandInside {

    private String id;
    private String name;
    private String photo;
    private String kind;
    /**
     * Text as supplied; the range is not parsed into numbers here.
     */
    private String priceRange;
    /**
     * 0 until setCount is called.
     */
    private int count;
    /**
     * false until setTag(true) is called, so a new instance counts as a series row rather than a
     * heading.
     */
    private boolean tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
