/*
 * Serializable record describing one seller as offered to a buyer: id, registration city code,
 * avatar image, price, order-acceptance and positive-review percentages, nickname and service
 * video, all set and read through plain accessors.
 */
package com.dalralia.company.android.bean;

import java.io.Serializable;

public class Match implements Serializable{
    /**
     * Default of 0 means the id was never set.
     */
    private int id;
    private String regCityCode; //城市编码
    private String headImg;
    /**
     * An int, while SellerInfo and BuyerInfo keep money as a double.
     */
    private int sellerPrice;
    /**
     * Both percentages are plain ints with no range check, so nothing in this class holds them
     * between 0 and 100.
     */
    private int orderPercent; //接单率
    private int perfectPercent; //好评率
    private String nickName;
    private String usVideo; //服务视频

    public String getRegCityCode() {
        return regCityCode;
    }

    public void setRegCityCode(String regCityCode) {
        this.regCityCode = regCityCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getSellerPrice() {
        return sellerPrice;
    }

    public void setSellerPrice(int sellerPrice) {
        this.sellerPrice = sellerPrice;
    }

    public int getOrderPercent() {
        return orderPercent;
    }

    public void setOrderPercent(int orderPercent) {
        this.orderPercent = orderPercent;
    }

    public int getPerfectPercent() {
        return perfectPercent;
    }

    public void setPerfectPercent(int perfectPercent) {
        this.perfectPercent = perfectPercent;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUsVideo() {
        return usVideo;
    }

    public void setUsVideo(String usVideo) {
        this.usVideo = usVideo;
    }
}
