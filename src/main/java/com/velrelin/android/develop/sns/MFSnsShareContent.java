/*
 * A plain mutable holder for one share's data, read by the sharing code through its getters.
 * Nothing is checked when a field is set, so any field may be null when read. It is Serializable,
 * so a filled-in instance can travel inside an Intent extra or a Bundle.
 */
package com.velrelin.android.develop.sns;

import java.io.Serializable;

/**
 * What is shared: the text, the hidden text added to it (one form for Tencent Weibo), title, description, address, mobile address and image (a path or an http address).
 */
public class MFSnsShareContent implements Serializable {

    private String content;
    private String hideContent;
    private String qqWeiboHideContent;
    private String title;
    private String description;
    /**
     * The web address of the shared page. The mobile address is kept beside it separately, and
     * neither is derived from the other.
     */
    private String url;
    private String wapUrl;
    /**
     * Either a local file path or an http address, kept as given. Whoever reads it must tell which
     * form it is before loading the image.
     */
    private String image;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHideContent() {
        return hideContent;
    }

    public void setHideContent(String hideContent) {
        this.hideContent = hideContent;
    }

    public String getQqWeiboHideContent() {
        return qqWeiboHideContent;
    }

    public void setQqWeiboHideContent(String qqWeiboHideContent) {
        this.qqWeiboHideContent = qqWeiboHideContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
