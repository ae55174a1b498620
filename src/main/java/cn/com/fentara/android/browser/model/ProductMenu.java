/*
 * Describes a node in a product category menu. Each node holds its own children, so menus nest to
 * any depth.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * An entry of the product category menu, with its children.
 */
public class ProductMenu {

    private String sid;
    /**
     * The field keeps its spelling "tittle", and so do its accessors.
     */
    private String tittle;
    private String alias;
    private String url;
    private String image;
    /**
     * Null for a node whose children were never set; callers must check before they iterate.
     */
    private List<ProductMenu> children;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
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

    public List<ProductMenu> getChildren() {
        return children;
    }

    public void setChildren(List<ProductMenu> children) {
        this.children = children;
    }
}
