/*
 * Carries one chat message as a serializable bean: sender and receiver, a message type, the
 * content, a date string and a read flag, plus order fields (id, status, price), seller and buyer
 * name and head fields, the buyer's region code and a height and width. It holds no logic, only
 * get/set pairs. isComing tells received (0) from sent (1), and most fields keep their Java
 * defaults (null or 0) until a setter fills them.
 */
package com.dalralia.company.android.bean;

import java.io.Serializable;

/**
 * 聊天消息
 */
public class ChatInfo implements Serializable {
    private String fromUser;
    private String toUser;
    private String msg_type; //text image card voice order
    /**
     * The setter stores any string as given; the listed types are not checked here, so callers
     * must keep to them.
     */
    private String content;
    private String date;
    private String isReaded;
    private int isComing; //0-收到 1-发出
    /**
     * orderID has a getter but no setter, so code here can only read it; it stays 0 unless filled
     * some other way.
     */
    private int orderID;
    private int status; //订单状态
    /**
     * Price is an int here, as in Session and Order, while Balance keeps its amount as a double.
     */
    private int price;
    private int sellerId;
    private String sellerName;
    private String sellerHead;
    private String buyerName;
    private String buyerHead;
    private String buyerRegCityCode;
    /**
     * height and width are plain ints with no unit or range check; both read 0 when never set.
     */
    private int height;
    private int width;

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public int getOrderID() {
        return orderID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerHead() {
        return sellerHead;
    }

    public void setSellerHead(String sellerHead) {
        this.sellerHead = sellerHead;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerHead() {
        return buyerHead;
    }

    public void setBuyerHead(String buyerHead) {
        this.buyerHead = buyerHead;
    }

    public String getBuyerRegCityCode() {
        return buyerRegCityCode;
    }

    public void setBuyerRegCityCode(String buyerRegCityCode) {
        this.buyerRegCityCode = buyerRegCityCode;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
