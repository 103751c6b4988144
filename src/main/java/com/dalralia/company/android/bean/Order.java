/*
 * Holds one order as the server returns it, read through getters only: id, order number, a status
 * code, seller profile fields, an int amount and the buyer's remaining balance as a double.
 */
package com.dalralia.company.android.bean;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {
    private int id;
    private String businessCode; //订单号
    private int status; //1：交易成功；2：交易取消
    private int sellerId;
    private String sellerNickName;
    private String sellerImg;
    private String sellerRegCityCode;
    private int money;
    private double buyerMoney; //买家余额

    public int getId() {
        return id;
    }

    /**
     * Tools.getBuyerOrderInfo treats an order as open, and opens ChatActivity, only when this
     * value is non-null.
     */
    public String getBusinessCode() {
        return businessCode;
    }

    public int getStatus() {
        return status;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getSellerNickName() {
        return sellerNickName;
    }

    public String getSellerImg() {
        return sellerImg;
    }

    public String getSellerRegCityCode() {
        return sellerRegCityCode;
    }

    public int getMoney() {
        return money;
    }

    public double getBuyerMoney() {
        return buyerMoney;
    }
}
