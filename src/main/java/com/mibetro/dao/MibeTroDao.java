/*
 * Wraps a one-table SQLite database keyed by a kind string and an item id, each row holding one
 * count. The helper creates the table on first open. hasRecord and getCount share one query for a
 * pair, and saveCount writes through an upsert, so each pair holds at most one row.
 */
package com.mibetro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地记录段子的赞、踩、评论数和评论的赞，投过的票不再重复提交。
 * 每条记录以 (类别, id) 为键，类别如 "joke_zan"、"joke_cai"、"joke_comment"、"comment_zan"。
 */
public class MibeTroDao {

    private static final String DB_NAME = "mibetro.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "counts";
    private static final String COL_KIND = "kind";
    private static final String COL_ID = "item_id";
    private static final String COL_COUNT = "count";

    private final SQLiteOpenHelper helper;

    public MibeTroDao(Context context) {
        // The application context is used so the helper does not hold on to the caller's context.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite primary key (kind, item_id) is what makes saveCount replace a row
                // rather than add a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COL_KIND + " TEXT NOT NULL, "
                        + COL_ID + " INTEGER NOT NULL, " + COL_COUNT + " INTEGER NOT NULL, "
                        + "PRIMARY KEY (" + COL_KIND + ", " + COL_ID + "))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** 是否已有这条记录（即已经赞过、踩过或评论过） */
    public boolean hasRecord(String kind, int id) {
        Cursor cursor = query(kind, id);
        try {
            // True as soon as a row exists, whatever its count, so a saved count of 0 still counts
            // as recorded.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** 记录的数量，没有记录时为 0 */
    public int getCount(String kind, int id) {
        Cursor cursor = query(kind, id);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** 保存数量，已有记录时覆盖 */
    public void saveCount(String kind, int id, int count) {
        ContentValues values = new ContentValues();
        values.put(COL_KIND, kind);
        values.put(COL_ID, id);
        values.put(COL_COUNT, count);
        // With CONFLICT_REPLACE an existing row for the same (kind, id) is replaced. For example,
        // saving 5 and then 7 for ("joke_zan", 12) leaves only 7.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private Cursor query(String kind, int id) {
        // Only the count column is selected, which is why getCount reads column 0. The id is bound
        // as text.
        return helper.getReadableDatabase().query(TABLE, new String[]{COL_COUNT},
                COL_KIND + "=? AND " + COL_ID + "=?", new String[]{kind, String.valueOf(id)},
                null, null, null);
    }
}
