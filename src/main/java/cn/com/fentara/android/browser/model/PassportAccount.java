/*
 * Holds a login's username, password and session id as plain strings, with no checks.
 */
package cn.com.fentara.android.browser.model;

/**
 * A passport account (table passport_data).
 */
public class PassportAccount {

    private String username;
    private String password;
    /**
     * Null until it is set; nothing in this class ties it to the username.
     */
    private String sessionId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
