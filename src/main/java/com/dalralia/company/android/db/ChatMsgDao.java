/*
 * Stores chat messages in the SQLite table table_msg and reads them back as ChatInfo objects,
 * using JsonUtil to turn each message into the string kept in the msg column and back again. Every
 * method gets a database from DBHelper and closes it before returning, so no handle is held
 * between calls. Paged queries read ten rows per page in descending id order and return them
 * reversed.
 */
package com.dalralia.company.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalralia.company.android.bean.ChatInfo;
import com.dalralia.company.android.jsonutil.JsonUtil;

import java.util.ArrayList;

public class ChatMsgDao {
    private DBHelper helper;
    private JsonUtil jsonUtil;

    public ChatMsgDao(Context context) {
        helper = new DBHelper(context);
        jsonUtil = new JsonUtil(context);

    }

    public ChatMsgDao(Context context, int version) {
        helper = new DBHelper(context, version);
        jsonUtil = new JsonUtil(context);
    }

    /**
     * 插入信息
     *
     * @param chatInfo
     */
    public void insert(ChatInfo chatInfo) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("from_id", chatInfo.getFromUser());
        values.put("to_id", chatInfo.getToUser());
        // The whole ChatInfo is kept as one serialized string, while sender, receiver and order id
        // are copied out to their own columns so SQL can filter on them.
        values.put("msg", jsonUtil.chatInfoToString(chatInfo));
        values.put("order_id",chatInfo.getOrderID());
        database.insert("table_msg", null, values);
        database.close();
    }

    /**
     * 删除整个表的数据
     */
    public void deleteTableData() {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        sqLiteDatabase.delete("table_msg", null, null);
        sqLiteDatabase.close();
    }

    /**
     * 根据id删除信息
     *
     * @param id_from
     * @param id_to
     */
    public long deleteMsgById(String id_from, String id_to) {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // Matches one direction only, the rows sent from id_from to id_to, so messages going the
        // other way stay; returns the number of rows removed.
        long count = sqLiteDatabase.delete("table_msg", "from_id = ? and to_id=?", new String[]{id_from, id_to});
        sqLiteDatabase.close();
        return count;
    }

    /**
     * 清空表全部信息
     */
    public long deleteAll() {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // Same delete as deleteTableData, but returns how many rows were removed.
        long count = sqLiteDatabase.delete("table_msg", null, null);
        sqLiteDatabase.close();

        return count;
    }

    /**
     * 根据用户分页查询msg
     */
    public ArrayList<ChatInfo> queryMsg(String from_id, String to_id, int offset) {
        ArrayList<ChatInfo> arrayList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // limit ?,? takes offset then count, so offset 20 returns rows 21 to 30 counting from the
        // newest; only the sender-to-receiver direction given is read.
        String sql = "select * from table_msg where from_id=? and to_id=? order by id desc limit ?,?";
        String[] selectArgs = new String[]{from_id, to_id, String.valueOf(offset), "10"};
        Cursor cursor = sqLiteDatabase.rawQuery(sql, selectArgs);
        ChatInfo info;
        while (cursor.moveToNext()) {
            String msg = cursor.getString(cursor.getColumnIndex("msg"));
            info = jsonUtil.jsonToChatInfo(msg);
            // Inserting at index 0 reverses the newest-first cursor, so the page comes back oldest
            // first; ids 30, 29, 28 end up as 28, 29, 30.
            arrayList.add(0,info);
        }
        cursor.close();
        sqLiteDatabase.close();
        return arrayList;
    }
    /**根据接收方分页查询msg
     *
     */
    public ArrayList<ChatInfo> queryMsgAll(String to_id, int offset){
        ArrayList<ChatInfo> arrayList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // Filters by receiver only, so one page mixes messages from every sender to to_id.
        String sql = "select * from table_msg where to_id=? order by id desc limit ?,?";
        String[] selectArgs = new String[]{to_id, String.valueOf(offset), "10"};
        Cursor cursor = sqLiteDatabase.rawQuery(sql, selectArgs);
        ChatInfo info;
        while (cursor.moveToNext()) {
            String msg = cursor.getString(cursor.getColumnIndex("msg"));
            info = jsonUtil.jsonToChatInfo(msg);
            arrayList.add(0,info);
        }
        cursor.close();
        sqLiteDatabase.close();
        return arrayList;
    }
    /**
     * Returns the newest row by id across all conversations, or null when the table is empty; the
     * loop runs at most once because of limit 1.
     */
    public ChatInfo queryTheLastMsg() {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        String sql = "select * from table_msg order by id desc limit 1";
        String[] selectArgs = new String[]{};
        Cursor cursor = sqLiteDatabase.rawQuery(sql, selectArgs);
        ChatInfo info = null;
        while (cursor.moveToNext()) {
            String msg = cursor.getString(cursor.getColumnIndex("msg"));
            info = jsonUtil.jsonToChatInfo(msg);
        }
        cursor.close();
        sqLiteDatabase.close();
        return info;
    }
}
