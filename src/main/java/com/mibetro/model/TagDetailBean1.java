/*
 * Holds a status and a DataBean describing one tag: its name, image and content, plus a page of
 * JokeItem entries in the same shape as the joke list.
 */
package com.mibetro.model;

import java.util.List;

/** Reply of /android/tagdetail: the tag and a page of its jokes. */
public class TagDetailBean1 {
    private String status;
    /**
     * Public, unlike every other field in these beans, so it can be read directly as well as
     * through getData.
     */
    public DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String image;
        private String content;
        private List<JokeItem> jokelist;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getContent() {
            return content;
        }

        public List<JokeItem> getJokelist() {
            return jokelist;
        }
    }
}
