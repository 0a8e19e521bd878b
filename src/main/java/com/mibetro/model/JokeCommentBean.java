/*
 * Read-only holder used for two replies: a listing of comments, or the result of posting one,
 * where data carries what was posted. Besides status it has msg and error texts. Each
 * CommentDataBean has the text, a like count, a top-level username and either a nested user or a
 * visitor name.
 */
package com.mibetro.model;

import java.util.List;

/** Reply of /android/jokecomment (a page of comments) and /android/comment (the new comment). */
public class JokeCommentBean {
    private String status;
    private String msg;
    private String error;
    private List<CommentDataBean> data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }

    public List<CommentDataBean> getData() {
        return data;
    }

    /** One comment; user is null for a visitor, whose name is in visitor. */
    public static class CommentDataBean {
        private int id;
        private String content;
        private int zan;
        private String visitor;
        /**
         * Separate from user.username; nothing in this class ties the two values together.
         */
        private String username;
        private UserBean user;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public int getZan() {
            return zan;
        }

        /**
         * The only setter in this reply, so a shown count can change in place, for example from 4
         * to 5 after a like, without fetching the list again.
         */
        public void setZan(int zan) {
            this.zan = zan;
        }

        public String getVisitor() {
            return visitor;
        }

        public String getUsername() {
            return username;
        }

        public UserBean getUser() {
            return user;
        }

        /**
         * Only the author's name and head image; level and points come from JokeItem.User, not
         * from here.
         */
        public static class UserBean {
            private String username;
            private String headimg;

            public String getUsername() {
                return username;
            }

            public String getHeadimg() {
                return headimg;
            }
        }
    }
}
