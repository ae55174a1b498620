/*
 * Holds one page of a product's article list: the paging values total, pageCount, pageNo and
 * pageSize, all kept as strings, together with the product id and the page's entries. The class
 * parses nothing itself; a caller fills it through the setters and reads the same values back.
 * ListItemInfo implements the online-product Bean type, so each entry can be passed wherever that
 * type is expected.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * A page of a product's articles.
 */
public class ArticleInfomation {

    /** An article of the list. */
    public static class ListItemInfo implements cn.com.fentara.android.browser.module.onlineproduct.Bean {
        private String id;
        private String title;
        private String image;
        private String channel;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    /**
     * The paging values are strings and null until set, so a caller must parse them before
     * comparing pageNo with pageCount or doing any arithmetic.
     */
    private String total;
    private String pageCount;
    private String pageNo;
    private String pageSize;
    private String productId;
    /**
     * Null until setListItemInfo is called; the setter keeps the given list object itself, so
     * later changes to that list show through getListItemInfo.
     */
    private List<ListItemInfo> listItemInfo;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public List<ListItemInfo> getListItemInfo() {
        return listItemInfo;
    }

    public void setListItemInfo(List<ListItemInfo> listItemInfo) {
        this.listItemInfo = listItemInfo;
    }
}
