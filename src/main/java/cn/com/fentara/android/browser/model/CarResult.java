/*
 * Carries one page of car finder results: the paging counters as ints and the page's CarModel
 * entries in the list named carModes.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * A page of the car finder's results.
 */
public class CarResult {

    /**
     * total, pageCount, pageNo and pageSize are 0 until set, and no relation between them is
     * checked here, such as pageNo staying within pageCount.
     */
    private int total;
    private int pageCount;
    private int pageNo;
    private int pageSize;
    /**
     * Stored as given; null until setCarModes is called.
     */
    private List<CarModel> carModes;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<CarModel> getCarModes() {
        return carModes;
    }

    public void setCarModes(List<CarModel> carModes) {
        this.carModes = carModes;
    }
}
