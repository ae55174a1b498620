package cn.com.fentara.android.common.utils;

import java.util.List;

public class ListUtils<T> {

    /** Both null, or the same elements (by equals) in the same order. */
    public boolean isListEquals(List<T> a, List<T> b) {
        // Null equals only null, and a.equals never runs on a null a.
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }
}
