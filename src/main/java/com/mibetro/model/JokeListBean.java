/*
 * Holds a status and the list of jokes, in a field named jokeData rather than data.
 */
package com.mibetro.model;

import java.util.List;

/** Reply of /android/jokelist. */
public class JokeListBean {
    private String status;
    private List<JokeItem> jokeData;

    public String getStatus() {
        return status;
    }

    public List<JokeItem> getJokeData() {
        return jokeData;
    }
}
