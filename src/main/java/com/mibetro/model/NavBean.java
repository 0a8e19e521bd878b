/*
 * Holds a status and a list of category tabs, each with an id, a display name and a route. Replies
 * that carry only a status leave navData null.
 */
package com.mibetro.model;

import java.io.Serializable;
import java.util.List;

/** Reply of /android/nav (category tabs); also the status-only reply of publish, feedback and votecomment. */
public class NavBean {
    private String status;
    private List<NavData> navData;

    public String getStatus() {
        return status;
    }

    public List<NavData> getNavData() {
        return navData;
    }

    /** One category tab; cached to disk. */
    public static class NavData implements Serializable {
        private int id;
        private String name;
        private String route;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRoute() {
            return route;
        }
    }
}
