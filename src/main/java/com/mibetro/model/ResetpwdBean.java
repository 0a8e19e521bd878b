/*
 * Holds the reset-password reply's status and its error text.
 */
package com.mibetro.model;

/** Reply of /android/resetpwd. */
public class ResetpwdBean {
    private String status;
    private String error;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
