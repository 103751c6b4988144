/*
 * Represents one entry of the message list and mirrors a table_session row column for column, so
 * SessionDao can write it out and read it back. A conversation is identified by its from/to pair,
 * and the bean carries no row id. Every field is a plain get/set pair with no checks.
 */
package com.dalralia.company.android.bean;

import java.io.Serializable;

/**
 * 会话（消息列表的一项），以from/to区分
 */
public class Session implements Serializable {
    /**
     * from and to together match the from_id/to_id pair that every SessionDao query and update
     * selects on.
     */
    private String from;
    private String to;
    private String name;
    private String headURL;
    private String content;
    private String time;
    private String type;
    /**
     * When passed to SessionDao.updateSession this value is added to the stored count, so sending
     * 1 against a stored 3 gives 4; insertSession stores it as given and queryAllSessions fills in
     * the stored total.
     */
    private int notReadCount;
    private int price;
    private String fromAdCode;
    private int sellerId;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadURL() {
        return headURL;
    }

    public void setHeadURL(String headURL) {
        this.headURL = headURL;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getFromAdCode() {
        return fromAdCode;
    }

    public void setFromAdCode(String fromAdCode) {
        this.fromAdCode = fromAdCode;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }
}
