/*
 * Holds one record with an id, an array of Base64-encoded image address strings (decodable with
 * Tools.Base64ToString) and a creation time, all read-only.
 */
package com.dalralia.company.android.bean;

import java.io.Serializable;

/**
 * 性福记录
 */
public class LifeModel implements Serializable {
    private int id;
    private String[] images; //Base64编码的图片地址
    private String createTime; //MM-dd HH:mm

    public int getId() {
        return id;
    }

    public String[] getImages() {
        return images;
    }

    public String getCreateTime() {
        return createTime;
    }
}
