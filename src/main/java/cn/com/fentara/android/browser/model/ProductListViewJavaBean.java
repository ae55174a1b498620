package cn.com.fentara.android.browser.model;

import cn.com.fentara.android.browser.module.onlineproduct.ProductListBean;

import java.util.List;

/**
 * The product list being shown: its rows, and the total and page count the server gave.
 */
public class ProductListViewJavaBean {

    public List<ProductListBean> listViewDatas;
    /**
     * total and pageCount are the server's figures. They are not derived from the size of
     * listViewDatas.
     */
    public int total;
    public int pageCount;
}
