/*
 * Serializable holder for a buyer's profile, carrying city code, avatar, nickname and amount as
 * plain fields, each read and written through a getter and setter pair with no checks.
 */
package com.dalralia.company.android.bean;

import java.io.Serializable;

public class BuyerInfo implements Serializable {
    private String cityCode;
    private String ubHeadm; //头像
    private String ubName; //昵称
    /**
     * Kept as a double, so fractional amounts survive here.
     */
    private double ubMoney; //金额

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getUbHeadm() {
        return ubHeadm;
    }

    public void setUbHeadm(String ubHeadm) {
        this.ubHeadm = ubHeadm;
    }

    public String getUbName() {
        return ubName;
    }

    public void setUbName(String ubName) {
        this.ubName = ubName;
    }

    public double getUbMoney() {
        return ubMoney;
    }

    public void setUbMoney(double ubMoney) {
        this.ubMoney = ubMoney;
    }
}
