/*
 * Read-only holder for one page of goods: a string status and a list of DataBean entries with id,
 * category id, title, image and point value.
 */
package com.mibetro.model;

import java.util.List;

/** Reply of /android/goodslist (a page of mall goods). */
public class GoodsAllBean {
    private String status;
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One goods entry: the fields of GoodsdetailBean.DataBean, without content and with an id
     * added.
     */
    public static class DataBean {
        private int id;
        private int type_id;
        private String title;
        private String image;
        private int point;

        public int getId() {
            return id;
        }

        public int getType_id() {
            return type_id;
        }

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
