/*
 * Holds one row of the product list, such as id, short name, price, picture, URL and item strings,
 * behind plain getters and setters.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import java.util.List;

/**
 * 产品库列表界面对应的Bean
 */
public class ProductListBean {
	
	private int hotNew;
	private int id;
	private String idxPic;
	private List<String> items;
	private String noPriceMsg;
	private double price;
	private String shortName;
	private String url;
	private boolean isUltrabook;

	@Override
	public boolean equals(Object o) {
		// Two beans count as equal when their ids match, whatever their other fields hold; any
		// other type is never equal.
		if(o instanceof ProductListBean){
			ProductListBean obj =(ProductListBean) o;
			return (obj.id == id)? true :false;
		}
		return false;
	}

	public int getHotNew() {
		return hotNew;
	}

	public int getId() {
		return id;
	}

	public String getIdxPic() {
		return idxPic;
	}

	public List<String> getItems() {
		return items;
	}

	public String getNoPriceMsg() {
		return noPriceMsg;
	}

	public double getPrice() {
		return price;
	}

	public String getShortName() {
		return shortName;
	}

	public String getUrl() {
		return url;
	}

	public boolean isUltrabook(){
		return isUltrabook;
	}

	public void setHotNew(int hotNew) {
		this.hotNew = hotNew;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdxPic(String idxPic) {
		this.idxPic = idxPic;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setNoPriceMsg(String noPriceMsg) {
		this.noPriceMsg = noPriceMsg;
	}

	/**
	 * Accepts any object but casts it to Double: another type throws ClassCastException, and null
	 * throws NullPointerException when unboxed into the primitive field.
	 */
	public void setPrice(Object price) {
		this.price = (Double) price;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setUltrabook(boolean isUltrabook) {
		this.isUltrabook = isUltrabook;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
