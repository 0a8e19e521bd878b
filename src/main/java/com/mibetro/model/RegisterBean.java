/*
 * Holds the register reply's status and its error text.
 */
package com.mibetro.model;

/** Reply of /android/register. */
public class RegisterBean {
    private String status;
    private String error;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
