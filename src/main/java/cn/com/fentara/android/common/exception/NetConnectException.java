/*
 * Checked exception that also keeps its message; toString wraps a non-empty message as
 * "NetConnectionException( x)", and falls back to the bare name when the message is null or empty.
 */
package cn.com.fentara.android.common.exception;

/**
 * 网络连接异常
 * 
 */
public class NetConnectException extends Exception {
    private String msg;

    public NetConnectException() {

    }

    public NetConnectException(String cause) {
        super(cause);
        this.msg = cause;
    }

    public String toString() {
        if (msg != null && !msg.equals("")) {
            return "NetConnectionException( " + this.msg + ")";
        } else
            return "NetConnectException";
    }

}
