/*
 * Holds only the string status of the report reply.
 */
package com.mibetro.model;

/** Reply of /android/audit (report a joke). */
public class JokeCheckBean {
    private String status;

    public String getStatus() {
        return status;
    }
}
