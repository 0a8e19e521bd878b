/*
 * Serializable model of one joke, shared by the list, detail and tag replies. It holds text, image
 * and video fields, counters, the author and the tags. The counters zan, cai, comct and reward
 * have setters, so a screen can update the copy it holds after a vote or a comment, and mvideo can
 * be replaced. The nested User and Tags also implement Serializable, which Java serialization
 * needs for every object reachable from a JokeItem.
 */
package com.mibetro.model;

import java.io.Serializable;
import java.util.List;

/** One joke as the lists and detail replies give it; passed in Intents and cached to disk. */
public class JokeItem implements Serializable {
    private int id;
    private int type_id;
    private String title;
    private String text;
    private String image;
    private String oimage;
    /**
     * Width and height arrive as strings, not numbers, so anyone doing arithmetic with them has to
     * parse them and handle null or non-numeric text.
     */
    private String width;
    private String height;
    private String mvideo;
    private String created_at;
    private int isaudit;
    private int reward;
    private int zan;
    private int cai;
    private int comct;
    /**
     * Null when the reply has no author object; callers reading user fields must check it first.
     */
    private User user;
    private List<Tags> tags;
    /**
     * These List fields serialize only if the list objects put into them are themselves
     * Serializable, as ArrayList is.
     */
    private List<String> uriList;
    private List<String> imageList;
    private List<String> oimageList;

    public int getId() {
        return id;
    }

    public int getType_id() {
        return type_id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getOimage() {
        return oimage;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getMvideo() {
        return mvideo;
    }

    /**
     * Changes only this object; a copy serialized earlier keeps the old value until it is written
     * again.
     */
    public void setMvideo(String mvideo) {
        this.mvideo = mvideo;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getIsaudit() {
        return isaudit;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getZan() {
        return zan;
    }

    /**
     * Same as the other counter setters: only this instance changes, and the value is not checked
     * against cai or any limit.
     */
    public void setZan(int zan) {
        this.zan = zan;
    }

    public int getCai() {
        return cai;
    }

    public void setCai(int cai) {
        this.cai = cai;
    }

    public int getComct() {
        return comct;
    }

    public void setComct(int comct) {
        this.comct = comct;
    }

    public User getUser() {
        return user;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public List<String> getUriList() {
        return uriList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<String> getOimageList() {
        return oimageList;
    }

    /** The joke's author. */
    public static class User implements Serializable {
        private int id;
        private String username;
        private String headimg;
        private int lv;
        private int point;
        private int exp;
        private int nextexppoint;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadimg() {
            return headimg;
        }

        public int getLv() {
            return lv;
        }

        public int getPoint() {
            return point;
        }

        public int getExp() {
            return exp;
        }

        public int getNextexppoint() {
            return nextexppoint;
        }
    }

    /** A tag (label) of the joke. */
    public static class Tags implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
