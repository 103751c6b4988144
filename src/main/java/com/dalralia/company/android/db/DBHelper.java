/*
 * Opens the local SQLite file meet.db and creates its two tables, table_msg for chat rows and
 * table_session for the message list. Any version change drops both tables and recreates them
 * empty, so stored chats and sessions are lost on upgrade.
 */
package com.dalralia.company.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：聊天记录表table_msg、会话表table_session
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "meet.db";

    /**
     * Uses version 1; a higher number passed to the other constructor makes onUpgrade run and wipe
     * all rows.
     */
    public DBHelper(Context context) {
        this(context, 1);
    }

    public DBHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists table_msg (id integer primary key autoincrement,"
                + " from_id text, to_id text, msg text, order_id integer)");
        // update_time holds System.currentTimeMillis() set by SessionDao and orders the session
        // list. No unique constraint is placed on from_id/to_id, so callers check for an existing
        // row before inserting.
        db.execSQL("create table if not exists table_session (id integer primary key autoincrement,"
                + " from_id text, to_id text, name text, head_url text, content text, time text, type text,"
                + " not_read_count integer, price integer, from_ad_code text, seller_id integer, update_time integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists table_msg");
        db.execSQL("drop table if exists table_session");
        onCreate(db);
    }
}
