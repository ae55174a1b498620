/*
 * Groups the photos of one kind for a car series: typeId and name identify the group, total is a
 * count, and photos holds the Photo entries.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * A photo group of a car series.
 */
public class CarSerialPhoto {

    private int typeId;
    private String name;
    /**
     * Stored apart from photos; nothing here keeps it equal to photos.size(), so the two may
     * differ.
     */
    private int total;
    private List<Photo> photos;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }
}
