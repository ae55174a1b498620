/*
 * Collects the summary of one car series: its identifiers (id, bandId, bbsId), descriptive text
 * such as kind, price range, displacement, gearbox, structure and city, a photo count, and the
 * series' models as CarSerialModel entries. A caller sets every value through the setters and
 * reads it back unchanged. The class computes nothing, so a field that was never set stays null,
 * or 0 for the ints.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * The summary of a car series and its models.
 */
public class CarSerialInfo {

    /**
     * id is a String while bandId is an int, so code matching either against ids in other models
     * may need to convert between the two types.
     */
    private String id;
    private int bandId;
    private String serialGroupName;
    /**
     * A String kept apart from id; nothing here links the two.
     */
    private String bbsId;
    private String photo;
    private String kind;
    /**
     * Text as supplied; the range is not split into numbers.
     */
    private String priceRange;
    /**
     * A string count held apart from carModels; nothing here makes it equal carModels.size(), so
     * the two can differ.
     */
    private String modelTotal;
    private String advantage;
    private String disadvatage;
    private String displacement;
    private String brand;
    private String gearbox;
    /**
     * An int, unlike modelTotal, so it can be used in arithmetic directly; 0 until set.
     */
    private int photoTotal;
    private String structure;
    private String city;
    private String character;
    /**
     * The models in the order the caller supplies them; stored by reference and null until set.
     */
    private List<CarSerialModel> carModels;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBandId() {
        return bandId;
    }

    public void setBandId(int bandId) {
        this.bandId = bandId;
    }

    public String getSerialGroupName() {
        return serialGroupName;
    }

    public void setSerialGroupName(String serialGroupName) {
        this.serialGroupName = serialGroupName;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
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

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getModelTotal() {
        return modelTotal;
    }

    public void setModelTotal(String modelTotal) {
        this.modelTotal = modelTotal;
    }

    public String getAdvantage() {
        return advantage;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public String getDisadvatage() {
        return disadvatage;
    }

    public void setDisadvatage(String disadvatage) {
        this.disadvatage = disadvatage;
    }

    public String getDisplacement() {
        return displacement;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getGearbox() {
        return gearbox;
    }

    public void setGearbox(String gearbox) {
        this.gearbox = gearbox;
    }

    public int getPhotoTotal() {
        return photoTotal;
    }

    public void setPhotoTotal(int photoTotal) {
        this.photoTotal = photoTotal;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public List<CarSerialModel> getCarModels() {
        return carModels;
    }

    public void setCarModels(List<CarSerialModel> carModels) {
        this.carModels = carModels;
    }
}
