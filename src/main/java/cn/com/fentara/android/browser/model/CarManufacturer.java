/*
 * Groups a manufacturer's name, index letter and logo with the list of its CarSerials entries. It
 * forms the parent level of a two-level list that runs from manufacturer to series.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * A manufacturer and its series.
 */
public class CarManufacturer {

    private String manufacturerName;
    private String letter;
    private String logo;
    /**
     * Stored and returned by reference; null until setCarSerials is called, so check it before
     * iterating.
     */
    private List<CarSerials> carSerials;

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<CarSerials> getCarSerials() {
        return carSerials;
    }

    public void setCarSerials(List<CarSerials> carSerials) {
        this.carSerials = carSerials;
    }
}
