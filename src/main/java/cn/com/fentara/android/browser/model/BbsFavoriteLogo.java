/*
 * Keeps the drawing state of one tile in the favourite-forum grid: the forum's id and title, a
 * logo bitmap with its address, and a set of float coordinates. The class does no layout or
 * drawing itself. Callers write the positions through the setters and read them back when they
 * draw, so every coordinate stays 0 until it is set.
 */
package cn.com.fentara.android.browser.model;

/**
 * A tile of the favourite-forum grid: the forum, its logo and where the tile, its title and its delete mark are drawn.
 */
public class BbsFavoriteLogo {

    private long id;
    private String title;
    /**
     * The bitmap is stored as given; this class neither decodes nor recycles it, so its memory is
     * managed by whoever sets it.
     */
    private android.graphics.Bitmap logo;
    /**
     * Kept alongside logo; nothing in this class loads the image from this address.
     */
    private String logoUrl;
    /**
     * The coordinates come in left and top pairs (tile, down, dest, title, del) plus textBgTop.
     * Each is stored on its own, with no unit or range check, and nothing keeps the pairs
     * consistent with one another.
     */
    private float left;
    private float top;
    private float downLeft;
    private float downTop;
    private float destLeft;
    private float destTop;
    private float titleLeft;
    private float titleTop;
    private float delLeft;
    private float delTop;
    /**
     * The only coordinate with no left partner in this class.
     */
    private float textBgTop;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public android.graphics.Bitmap getLogo() {
        return logo;
    }

    public void setLogo(android.graphics.Bitmap logo) {
        this.logo = logo;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getDownLeft() {
        return downLeft;
    }

    public void setDownLeft(float downLeft) {
        this.downLeft = downLeft;
    }

    public float getDownTop() {
        return downTop;
    }

    public void setDownTop(float downTop) {
        this.downTop = downTop;
    }

    public float getDestLeft() {
        return destLeft;
    }

    public void setDestLeft(float destLeft) {
        this.destLeft = destLeft;
    }

    public float getDestTop() {
        return destTop;
    }

    public void setDestTop(float destTop) {
        this.destTop = destTop;
    }

    public float getTitleLeft() {
        return titleLeft;
    }

    public void setTitleLeft(float titleLeft) {
        this.titleLeft = titleLeft;
    }

    public float getTitleTop() {
        return titleTop;
    }

    public void setTitleTop(float titleTop) {
        this.titleTop = titleTop;
    }

    public float getDelLeft() {
        return delLeft;
    }

    public void setDelLeft(float delLeft) {
        this.delLeft = delLeft;
    }

    public float getDelTop() {
        return delTop;
    }

    public void setDelTop(float delTop) {
        this.delTop = delTop;
    }

    public float getTextBgTop() {
        return textBgTop;
    }

    public void setTextBgTop(float textBgTop) {
        this.textBgTop = textBgTop;
    }
}
