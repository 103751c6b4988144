/*
 * Holds one bill line from the funds account, with a description, a double amount and a creation
 * time string, exposed through getters only.
 */
package com.dalralia.company.android.bean;

import java.io.Serializable;

/**
 * 账单（资金账户的一条记录）
 */
public class Balance implements Serializable {
    private String billType; //账单说明
    private double money;
    private String createTime;

    public String getBillType() {
        return billType;
    }

    public double getMoney() {
        return money;
    }

    public String getCreateTime() {
        return createTime;
    }
}
