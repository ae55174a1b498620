/*
 * Holds one model row of CarSerialInfo's model list: id, title, price, a photo address kept under
 * the name phtoto, and status, all as strings.
 */
package cn.com.fentara.android.browser.model;

/**
 * A model of a car series.
 */
public class CarSerialModel {

    private String id;
    private String title;
    private String price;
    private String phtoto;
    /**
     * Kept as a string and not interpreted here.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPhtoto() {
        return phtoto;
    }

    public void setPhtoto(String phtoto) {
        this.phtoto = phtoto;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
