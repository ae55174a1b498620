/*
 * Logging facade with the same method shapes as android.util.Log, but every method body is empty,
 * so calls are discarded; DEBUG is a constant false.
 */
package cn.com.fentara.android.common.utils;

public class Logs {
    
    public static final boolean DEBUG = false;
    
    public static void d(String TAG, String s) {
    }
    
    public static void i(String TAG, String s) {
    }
    
    public static void e(String TAG, String s) {
    }
    
    public static void v(String TAG, String s) {
    }
    
    public static void w(String TAG, String s) {
    }
    
    public static void v(String TAG, String s, boolean detailed) {
    }
    
}
