/*
 * Read-only holder for the edit-profile reply: status, error text and a DataBean with the saved
 * head image, email, phone and isver flag.
 */
package com.mibetro.model;

/** Reply of /android/editprofile: the profile as saved. */
public class EditProfileBean {
    private String status;
    private String error;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String headimg;
        private String email;
        private String phone;
        /**
         * An int flag, like UserInfoBean.DataBean.isver, so the saved value can be copied there
         * with setIsver.
         */
        private int isver;

        public String getHeadimg() {
            return headimg;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public int getIsver() {
            return isver;
        }
    }
}
