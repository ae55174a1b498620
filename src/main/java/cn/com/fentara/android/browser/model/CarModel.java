/*
 * Holds one result row of the car finder: a numeric id, a title, and display values for price,
 * displacement, horse power, gear box, photo, kind and size. CarResult keeps a list of these for
 * each page. The class only stores and returns the values it is given.
 */
package cn.com.fentara.android.browser.model;

/**
 * A car model found by the car finder.
 */
public class CarModel {

    /**
     * An int that is 0 until setId is called.
     */
    private int id;
    private String title;
    /**
     * Price and the technical values are strings, so no unit or number format is enforced; a
     * caller that sorts or compares them must parse them first.
     */
    private String price;
    private String displacement;
    private String horsePower;
    private String gearBox;
    private String photo;
    private String kind;
    private String size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getDisplacement() {
        return displacement;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public String getHorsePower() {
        return horsePower;
    }

    public void setHorsePower(String horsePower) {
        this.horsePower = horsePower;
    }

    public String getGearBox() {
        return gearBox;
    }

    public void setGearBox(String gearBox) {
        this.gearBox = gearBox;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
