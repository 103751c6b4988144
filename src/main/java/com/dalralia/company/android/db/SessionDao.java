/*
 * Reads and writes table_session rows for the message list, mapping each Session field to one
 * column. Every method gets a writable database from the one DBHelper, runs one statement and
 * closes the database before returning, so no handle stays open between calls. The table has no
 * unique key on the from/to pair, so callers check isContent and then pick insertSession or
 * updateSession. Insert and update both stamp update_time with the current time, which
 * queryAllSessions sorts on.
 */
package com.dalralia.company.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalralia.company.android.bean.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话表操作，会话以from_id、to_id区分
 */
public class SessionDao {
    /**
     * Made once per dao; each method opens its own database from it and closes it afterwards.
     */
    private DBHelper helper;

    public SessionDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * 是否已有该会话
     */
    public boolean isContent(String from, String to) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Android rejects null string bind arguments, so from and to must both be non-null.
        Cursor cursor = database.rawQuery("select id from table_session where from_id=? and to_id=?",
                new String[]{from, to});
        // moveToNext is true only if at least one row matches, which is all this answers; the id
        // is never read.
        boolean result = cursor.moveToNext();
        cursor.close();
        database.close();
        return result;
    }

    /**
     * 插入会话
     */
    public void insertSession(Session session) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("from_id", session.getFrom());
        values.put("to_id", session.getTo());
        values.put("name", session.getName());
        values.put("head_url", session.getHeadURL());
        values.put("content", session.getContent());
        values.put("time", session.getTime());
        values.put("type", session.getType());
        values.put("not_read_count", session.getNotReadCount());
        values.put("price", session.getPrice());
        values.put("from_ad_code", session.getFromAdCode());
        values.put("seller_id", session.getSellerId());
        // Stamping the current time puts this row first in queryAllSessions.
        values.put("update_time", System.currentTimeMillis());
        // Adds a row even if one with the same from/to exists, which would give a duplicate entry.
        database.insert("table_session", null, values);
        database.close();
    }

    /**
     * 更新会话：未读数累加，其余字段替换
     */
    public void updateSession(Session session) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Bind arguments let SQL add to not_read_count in place: stored 2 plus a session count of
        // 1 gives 3. Every other column is overwritten, with null where the session field is null.
        // If no row matches from/to, nothing changes and no error is raised.
        database.execSQL("update table_session set not_read_count=not_read_count+?, name=?, head_url=?,"
                        + " content=?, time=?, type=?, price=?, from_ad_code=?, seller_id=?, update_time=?"
                        + " where from_id=? and to_id=?",
                new Object[]{session.getNotReadCount(), session.getName(), session.getHeadURL(),
                        session.getContent(), session.getTime(), session.getType(), session.getPrice(),
                        session.getFromAdCode(), session.getSellerId(), System.currentTimeMillis(),
                        session.getFrom(), session.getTo()});
        database.close();
    }

    /**
     * 未读数清零
     */
    public void clearNotReadCount(String from, String to) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("not_read_count", 0);
        // Only the count is reset; update_time stays, so the entry keeps its place in the list.
        database.update("table_session", values, "from_id=? and to_id=?", new String[]{from, to});
        database.close();
    }

    /**
     * 查询接收方的全部会话，最新的在前
     */
    public List<Session> queryAllSessions(String to) {
        List<Session> sessions = new ArrayList<>();
        SQLiteDatabase database = helper.getWritableDatabase();
        // Newest update first; id desc breaks ties between rows stamped in the same millisecond so
        // the later insert leads. No match gives an empty list, never null.
        Cursor cursor = database.rawQuery("select * from table_session where to_id=? order by update_time desc, id desc",
                new String[]{to});
        Session session;
        while (cursor.moveToNext()) {
            session = new Session();
            // Columns are looked up by name, so their order in the table does not matter.
            session.setFrom(cursor.getString(cursor.getColumnIndex("from_id")));
            session.setTo(cursor.getString(cursor.getColumnIndex("to_id")));
            session.setName(cursor.getString(cursor.getColumnIndex("name")));
            session.setHeadURL(cursor.getString(cursor.getColumnIndex("head_url")));
            session.setContent(cursor.getString(cursor.getColumnIndex("content")));
            session.setTime(cursor.getString(cursor.getColumnIndex("time")));
            session.setType(cursor.getString(cursor.getColumnIndex("type")));
            session.setNotReadCount(cursor.getInt(cursor.getColumnIndex("not_read_count")));
            session.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
            session.setFromAdCode(cursor.getString(cursor.getColumnIndex("from_ad_code")));
            session.setSellerId(cursor.getInt(cursor.getColumnIndex("seller_id")));
            sessions.add(session);
        }
        cursor.close();
        database.close();
        return sessions;
    }

    /**
     * 删除全部会话
     */
    public void deleteAllSession() {
        SQLiteDatabase database = helper.getWritableDatabase();
        // A null where clause removes every row for every from/to pair; table_msg is left as it
        // is.
        database.delete("table_session", null, null);
        database.close();
    }
}
