/*
 * Holds one favourite car entry with an id, a title, an image address and a type number. Nothing
 * in the class checks type against the values the class doc lists.
 */
package cn.com.fentara.android.browser.model;

/**
 * A car series (type 2) or model (type 3) kept as a favourite.
 */
public class AutoFavorite {

    private String id;
    private String tittle;
    private String imageUrl;
    /**
     * Defaults to 0, which is neither 2 nor 3, until setType is called.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
