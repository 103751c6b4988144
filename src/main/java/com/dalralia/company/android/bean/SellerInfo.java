/*
 * Serializable profile of a seller: city code, avatar, nickname, intro video, usKade, acceptance
 * and positive-review percentages, count of unmet orders and a money amount. The fields are
 * independent of each other, and the accessors copy values in and out without validation.
 */
package com.dalralia.company.android.bean;

import java.io.Serializable;

public class SellerInfo implements Serializable {
    private String cityCode;
    private String usHeadm;  //头像
    private String usName;  //昵称
    private String usVideo;  //视频介绍
    private int usKade;
    /**
     * Same int percentage pair as in Match, again without any bound check.
     */
    private int orderPercent; //接单率
    private int perfectPercent; //好评率
    /**
     * Counts orders whose meeting has not yet happened, per its own comment; 0 by default when
     * never set.
     */
    private int unmeetCount;// 未见面订单
    /**
     * Held as a double, whereas Match keeps sellerPrice as an int.
     */
    private double usMoney;

    public int getUsKade() {
        return usKade;
    }

    public void setUsKade(int usKade) {
        this.usKade = usKade;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getUsHeadm() {
        return usHeadm;
    }

    public void setUsHeadm(String usHeadm) {
        this.usHeadm = usHeadm;
    }

    public String getUsName() {
        return usName;
    }

    public void setUsName(String usName) {
        this.usName = usName;
    }

    public String getUsVideo() {
        return usVideo;
    }

    public void setUsVideo(String usVideo) {
        this.usVideo = usVideo;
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

    public int getUnmeetCount() {
        return unmeetCount;
    }

    public void setUnmeetCount(int unmeetCount) {
        this.unmeetCount = unmeetCount;
    }

    public double getUsMoney() {
        return usMoney;
    }

    public void setUsMoney(double usMoney) {
        this.usMoney = usMoney;
    }
}
