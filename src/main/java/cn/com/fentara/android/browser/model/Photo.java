/*
 * Pairs the addresses of a small and a big version of one picture; neither value is derived from
 * the other.
 */
package cn.com.fentara.android.browser.model;

/**
 * A photo, small and big.
 */
public class Photo {

    private String smallPhoto;
    private String bigPhoto;

    public String getSmallPhoto() {
        return smallPhoto;
    }

    public void setSmallPhoto(String smallPhoto) {
        this.smallPhoto = smallPhoto;
    }

    public String getBigPhoto() {
        return bigPhoto;
    }

    public void setBigPhoto(String bigPhoto) {
        this.bigPhoto = bigPhoto;
    }
}
