/*
 * Wraps one JokeItem with a status, so detail and list entries share the same fields.
 */
package com.mibetro.model;

/** Reply of /android/jokedetail: the joke with its current counts. */
public class JokeDetailBean {
    private String status;
    private JokeItem data;

    public String getStatus() {
        return status;
    }

    public JokeItem getData() {
        return data;
    }
}
