/*
 * Checks that JsonUtil turns the server's JSON for an order, a match list, life posts and balance
 * bills into beans, by parsing each sample and writing the result back with the same gson instance
 * to get the identical string.
 */
package com.dalralia.company.android;

import com.dalralia.company.android.bean.Match;
import com.dalralia.company.android.jsonutil.JsonUtil;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class JsonUtilTest {
    private final JsonUtil json = new JsonUtil(null);

    /** Every field of the server's answers lands in the bean: written back, the bean gives the same JSON. */
    @Test
    public void parsesServerAnswersIntoBeans() {
        String order = "{\"id\":3,\"businessCode\":\"202601011200003\",\"status\":1,\"sellerId\":7,\"sellerNickName\":\"小美\","
                + "\"sellerImg\":\"aHR0cA==\",\"sellerRegCityCode\":\"1101\",\"money\":300,\"buyerMoney\":12.5}";
        assertEquals(order, json.gson.toJson(json.jsonToOrder(order)));
        // The second match has no regCityCode, headImg, nickName or usVideo, and Gson leaves out
        // null fields, so those keys stay absent while its zero numbers are still written.
        String matches = "[{\"id\":7,\"regCityCode\":\"1101\",\"headImg\":\"\",\"sellerPrice\":300,\"orderPercent\":5000,"
                + "\"perfectPercent\":10000,\"nickName\":\"小美\",\"usVideo\":\"http://v\"},{\"id\":9,\"sellerPrice\":0,"
                + "\"orderPercent\":0,\"perfectPercent\":0}]";
        List<Match> list = json.jsonToMatchs(matches);
        assertEquals(9, list.get(1).getId());
        assertEquals(matches, json.gson.toJson(list));
        String lives = "[{\"id\":2,\"images\":[\"YQ==\",\"Yg==\"],\"createTime\":\"03-15 14:30\"}]";
        assertEquals("Yg==", json.jsonToLifeModels(lives).get(0).getImages()[1]);
        assertEquals(lives, json.gson.toJson(json.jsonToLifeModels(lives)));
        String bills = "[{\"billType\":\"提现\",\"money\":-20.5,\"createTime\":\"2026-01-01 10:00\"},"
                + "{\"billType\":\"分享奖励\",\"money\":5.0,\"createTime\":\"2025-12-31 09:00\"}]";
        // The negative amount must parse exactly, since the delta is 0, and the second bill's 5.0
        // must come back as 5.0, so money is a floating field here.
        assertEquals(-20.5, json.jsonToBalances(bills).get(0).getMoney(), 0);
        assertEquals(bills, json.gson.toJson(json.jsonToBalances(bills)));
    }
}
