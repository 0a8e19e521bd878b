/*
 * Read-only holder for one goods item's detail. Unlike the list reply it carries no status, only a
 * DataBean with category, title, image, content and point.
 */
package com.mibetro.model;

/** Reply of /android/goodsdetail. */
public class GoodsdetailBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int type_id;
        private String title;
        private String image;
        /**
         * Body text of the item, a field the list entries do not have.
         */
        private String content;
        private int point;

        public int getType_id() {
            return type_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getContent() {
            return content;
        }

        public int getPoint() {
            return point;
        }
    }
}
