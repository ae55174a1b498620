/*
 * Plain holder for one product filter attribute, with all values kept as strings. Through selects
 * an attribute can hold child attributes of the same type, forming a tree that callers fill and
 * read through the setters and getters.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import java.util.List;

public class ProductSelectAttribute {
    private String count;
    private String id;
    private String criId;
    private String name;
    private String value;
    /**
     * Child attributes, each of which can hold its own children; the list stays null until
     * setSelects is called.
     */
    private List<ProductSelectAttribute> selects;
    
    /**
     * The empty constructor leaves every field null, so callers populate an instance only through
     * the setters.
     */
    public ProductSelectAttribute() {
        
    }
    
    public String getCount() {
        return count;
    }
    public String getCriId() {
        return criId;
    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public List<ProductSelectAttribute> getSelects() {
        return selects;
    }
    public String getValue() {
        return value;
    }
    public void setCount(String count) {
        this.count = count;
    }
    public void setCriId(String criId) {
        this.criId = criId;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setSelects(List<ProductSelectAttribute> selects) {
        this.selects = selects;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
