package cn.com.fentara.android.browser.module.offline;

/**
 * A zip of offline content.
 */
public class OfflineZip {

    private long id;
    private String url;
    private String image;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
