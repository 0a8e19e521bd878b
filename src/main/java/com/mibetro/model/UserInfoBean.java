/*
 * Holds the login or user-info reply: status, error text and a DataBean with id, token, contact
 * details, verification flag, level and points. Only DataBean is Serializable, so the profile can
 * be passed between screens without the outer wrapper. Setters exist for headimg, email, phone and
 * isver, the same fields EditProfileBean returns, so a profile already held can be updated after
 * an edit without fetching it again.
 */
package com.mibetro.model;

import java.io.Serializable;

/** Reply of /android/login and /android/userinfo; data is passed on between screens. */
public class UserInfoBean {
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

    public static class DataBean implements Serializable {
        private int id;
        /**
         * The same id and token pair that AccessBean.DataBean carries; SpUtils stores the id as a
         * String, so the int has to be converted before saving.
         */
        private String token;
        private String username;
        private String headimg;
        private String email;
        private String phone;
        /**
         * 1 for verified and 0 otherwise, the same scale as SpUtils.getIsVerified.
         */
        private int isver;
        private int point;
        private int lv;
        private int exp;
        private int nextexppoint;

        public int getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getIsver() {
            return isver;
        }

        public void setIsver(int isver) {
            this.isver = isver;
        }

        public int getPoint() {
            return point;
        }

        public int getLv() {
            return lv;
        }

        public int getExp() {
            return exp;
        }

        public int getNextexppoint() {
            return nextexppoint;
        }
    }
}
