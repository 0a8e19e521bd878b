/*
 * Holds only the string status of the forgot-password reply, with no error text.
 */
package com.mibetro.model;

/** Reply of /android/forgetpwd. */
public class ForgetpwdBean {
    private String status;

    public String getStatus() {
        return status;
    }
}
