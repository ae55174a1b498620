package cn.com.fentara.android.browser.module.offline;

/**
 * A zip of offline content; zips are the same when their article ids are (lists are checked with
 * contains).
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

    @Override
    public boolean equals(Object o) {
        // url and image play no part in equality.
        return o instanceof OfflineZip && ((OfflineZip) o).id == id;
    }

    @Override
    public int hashCode() {
        // The same value as Long.hashCode(id), so equal ids give equal hashes as equals requires.
        return (int) (id ^ (id >>> 32));
    }
}
