/*
 * Holds the tag grid as a list of entries, each with id, name and image. Like GoodsdetailBean, it
 * has no status field.
 */
package com.mibetro.model;

import java.util.List;

/** Reply of /android/tags (the image-tag grid). */
public class TagsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String image;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
