/*
 * Carries one dealer's display data as plain fields. CarDistributorActivity.showDealers turns a
 * list of these into a page.
 */
package cn.com.fentara.android.browser.model;

/**
 * A car dealer.
 */
public class Distributor {

    private String dealerName;
    private String dealerAddress;
    private String dealerArea;
    /**
     * The image address is stored but not used when the page is built.
     */
    private String dealerImg;
    /**
     * Written both as a tel: link and as its visible text, so the same string must work in a URL
     * and as readable text.
     */
    private String dealerPhone;
    private String dealerPrice;
    /**
     * Adds the " (4S)" suffix to the dealer's name on the page.
     */
    private boolean is4S;

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDealerAddress() {
        return dealerAddress;
    }

    public void setDealerAddress(String dealerAddress) {
        this.dealerAddress = dealerAddress;
    }

    public String getDealerArea() {
        return dealerArea;
    }

    public void setDealerArea(String dealerArea) {
        this.dealerArea = dealerArea;
    }

    public String getDealerImg() {
        return dealerImg;
    }

    public void setDealerImg(String dealerImg) {
        this.dealerImg = dealerImg;
    }

    public String getDealerPhone() {
        return dealerPhone;
    }

    public void setDealerPhone(String dealerPhone) {
        this.dealerPhone = dealerPhone;
    }

    public String getDealerPrice() {
        return dealerPrice;
    }

    public void setDealerPrice(String dealerPrice) {
        this.dealerPrice = dealerPrice;
    }

    /**
     * Keeps the bean-style prefix "is" in front of the field name, giving the doubled name isIs4S.
     */
    public boolean isIs4S() {
        return is4S;
    }

    public void setIs4S(boolean is4S) {
        this.is4S = is4S;
    }
}
