/*
 * Stand-in for the maker's feedback SDK (stubs/): one message of the feedback thread, the user's
 * (user type 0) or the reply of the site (user type 1).
 */
package com.velrelin.android.basic.feedback;

public class MFFeedback {

    private String feedback;
    private int userType;
    private String timestamp;

    public MFFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /** Seconds since 1970, as text. */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
