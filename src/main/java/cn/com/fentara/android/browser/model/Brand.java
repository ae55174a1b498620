/*
 * Holds one brand entry: id, name, the index letter used to group the list, and the tuiJian flag.
 * Every value is set by a caller and read back unchanged.
 */
package cn.com.fentara.android.browser.model;

/**
 * A product brand of a category, in the brand list by letter.
 */
public class Brand {

    private String id;
    private String letter;
    private String name;
    /**
     * false until setTuiJian(true) is called.
     */
    private boolean tuiJian;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTuiJian() {
        return tuiJian;
    }

    public void setTuiJian(boolean tuiJian) {
        this.tuiJian = tuiJian;
    }
}
