/*
 * A Serializable item with a title, which ArticleInfoActivity's list rows read and display.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import java.io.Serializable;

public interface Bean extends Serializable {
    public String getTitle();
}
