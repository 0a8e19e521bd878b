/*
 * Holds a status and a list of TypeItem categories, each an id and a name; the same shape serves
 * both the text and the image category lists.
 */
package com.mibetro.model;

import java.util.List;

/** Reply of /android/typetxtlist and /android/typeimglist (post categories). */
public class Type {
    private String status;
    private List<TypeItem> data;

    public String getStatus() {
        return status;
    }

    public List<TypeItem> getData() {
        return data;
    }

    public static class TypeItem {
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
