/*
 * Converts between JSON text and the app's bean types through one Gson instance built in the
 * constructor. The parse methods turn a JSON object into an Order, ChatInfo, SellerInfo or
 * BuyerInfo, or a top-level JSON array into a list of LifeModel, Match or Balance, and the two
 * serializers go the other way. Every method reads the shared gson field, so the constructor must
 * run before any of them.
 */
package com.dalralia.company.android.jsonutil;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalralia.company.android.bean.Balance;
import com.dalralia.company.android.bean.BuyerInfo;
import com.dalralia.company.android.bean.ChatInfo;
import com.dalralia.company.android.bean.HttpHead;
import com.dalralia.company.android.bean.LifeModel;
import com.dalralia.company.android.bean.Match;
import com.dalralia.company.android.bean.Order;
import com.dalralia.company.android.bean.SellerInfo;

import java.util.List;

public class JsonUtil {
    public Gson gson;

    public JsonUtil(Context context) {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
    }

    public Order jsonToOrder(String json) {
        // Gson returns null for a null input string and throws JsonSyntaxException on malformed
        // JSON, so callers must handle both outcomes.
        Order order = gson.fromJson(json, Order.class);
        return order;
    }

    /**
     * 将一个HttpHead对象变成一个json字符串
     *
     * @param context
     * @return
     */
    public String httpHeadToJson(Context context) {
        // A fresh HttpHead is built from the context on each call, so the JSON reflects that
        // object's state at call time.
        return gson.toJson(new HttpHead(context));
    }

    /**
     * 解析一个json字符串，变成一个聊天对象
     *
     * @param json
     * @return
     */
    public ChatInfo jsonToChatInfo(String json) {
        ChatInfo chatInfo = gson.fromJson(json, ChatInfo.class);
        return chatInfo;
    }


    /**
     * 解析一个json字符串，变成一个卖家信息
     *
     * @param json
     * @return
     */
    public SellerInfo jsonToSellerInfo(String json) {
        SellerInfo sellerInfo = gson.fromJson(json, SellerInfo.class);
        return sellerInfo;
    }

    /**
     * 解析一个json字符串，变成买家信息
     *
     * @param json
     * @return
     */
    public BuyerInfo jsonToBuyerInfo(String json) {
        BuyerInfo buyerInfo = gson.fromJson(json, BuyerInfo.class);
        return buyerInfo;
    }

    /**
     * 把一个chatInfo对象变成一个json字符串
     *
     * @param chatInfo
     * @return
     */
    public String chatInfoToString(ChatInfo chatInfo) {
        return gson.toJson(chatInfo);
    }
    public List<LifeModel> jsonToLifeModels(String json) {
        // The anonymous TypeToken subclass keeps the generic type List<LifeModel> at runtime, so
        // Gson builds LifeModel elements instead of generic maps; the input must be a top-level
        // JSON array.
        List<LifeModel> lifeModels = gson.fromJson(json, new TypeToken<List<LifeModel>>() {}.getType());
        return lifeModels;
    }
    public List<Match> jsonToMatchs(String json) {
        // Same pattern as the LifeModel list; without the TypeToken the elements would not be
        // Match objects.
        List<Match> matches = gson.fromJson(json, new TypeToken<List<Match>>() {}.getType());
        return matches;
    }
    public List<Balance> jsonToBalances(String json) {
        List<Balance> balances = gson.fromJson(json, new TypeToken<List<Balance>>() {}.getType());
        return balances;
    }
}
