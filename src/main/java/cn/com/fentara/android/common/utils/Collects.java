package cn.com.fentara.android.common.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Short makers of collections, their types taken from the assignment.
 */
public class Collects {

    public static <E> ArrayList<E> newArrayList() {
        // Type arguments come from the target, e.g. List<String> names = newArrayList().
        return new ArrayList<E>();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
