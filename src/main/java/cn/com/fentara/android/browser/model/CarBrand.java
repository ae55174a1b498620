/*
 * Holds one brand of the car brand list along with the fields for its place in an alphabet index:
 * letter, index, rowNum and position. carBrands nests a list of the same type, so one instance can
 * also act as a group that holds other brands. Every value passes through plain accessors with no
 * checks.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * A car brand of the brand list, with its place in the alphabet index.
 */
public class CarBrand {

    /**
     * An int, whereas Brand keeps its id as a String, so code matching the two must convert.
     */
    private int id;
    private String name;
    private String letter;
    private String logo;
    private String index;
    /**
     * 0 until setRowNum is called.
     */
    private int rowNum;
    private String position;
    /**
     * Child brands of the same type; null until set, and the list is stored as given rather than
     * copied.
     */
    private List<CarBrand> carBrands;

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

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public List<CarBrand> getCarBrands() {
        return carBrands;
    }

    public void setCarBrands(List<CarBrand> carBrands) {
        this.carBrands = carBrands;
    }
}
