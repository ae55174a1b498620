/*
 * Holds one gallery entry as plain fields with getters and setters and no logic of its own; being
 * Serializable, a whole instance can be written out by Java serialization, for example as an
 * Intent extra.
 */
package cn.com.fentara.android.browser.module.gallery;

import java.io.Serializable;

/**
 * A gallery photo or album.
 */
public class Image implements Serializable {

    /**
     * Numeric fields default to 0 and the string fields to null until their setters run.
     */
    private int id;
    private String name;
    private String url;
    private String cover;
    private String desc;
    private String thumb;
    private String thumbUrl;
    /**
     * Count of photos for an album entry; read as 0 when never set.
     */
    private int photoCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }
}
