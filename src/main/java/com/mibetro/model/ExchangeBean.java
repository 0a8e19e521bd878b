/*
 * Holds only the exchange status, which is an int here rather than a string.
 */
package com.mibetro.model;

/** Reply of /android/exchange. */
public class ExchangeBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
