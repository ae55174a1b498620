/*
 * Checked exception that keeps its message in msg as well; toString returns "DataEmptyException(
 * x)" for message "x", or just the class name when the message is null or empty.
 */
package cn.com.fentara.android.common.exception;

/**
 * 数据为空提示
 * 
 */
public class DataEmptyException extends Exception {
    private String msg;

    public DataEmptyException() {

    }

    public DataEmptyException(String cause) {
        super(cause);
        this.msg = cause;
    }

    public String toString() {
        if (msg != null && !msg.equals("")) {
            return "DataEmptyException( " + this.msg + ")";
        } else
            return "DataEmptyException";
    }

}
