/*
 * Read-only holder of the user's orders: a string status and a list of DataBean entries. Each
 * entry has a gid, an int status code and a nested Goods with the gift's title, image and point
 * value.
 */
package com.mibetro.model;

import java.util.List;

/** Reply of /android/myorder: the user's gift orders. */
public class MyOrderBean {
    private String status;
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** One order: status 0 pending, 1 shipped, 2 done, 3 unfinished. */
    public static class DataBean {
        private int gid;
        /**
         * Per-order int code, separate from the reply's string status.
         */
        private int status;
        private Goods goods;

        public int getGid() {
            return gid;
        }

        public int getStatus() {
            return status;
        }

        public Goods getGoods() {
            return goods;
        }
    }

    /**
     * Declared directly in MyOrderBean rather than inside DataBean, but reached here only through
     * DataBean.getGoods.
     */
    public static class Goods {
        private String title;
        private String image;
        private int point;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public int getPoint() {
            return point;
        }
    }
}
