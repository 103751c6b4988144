// Stand-in for Alipay's PayTask, a billing service: it answers unpaid (user cancelled) unless a test's own call set it
// to pay with setPaid(true); a paid order is then reported to the order string's notify_url, as Alipay's server does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean pay) {
        paid = pay;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            report(orderInfo);
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    private static void report(String orderInfo) {
        Matcher url = Pattern.compile("notify_url=\"([^\"]*)\"").matcher(orderInfo);
        Matcher no = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
        if (!url.find() || !no.find()) return;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.group(1)).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("out_trade_no=" + no.group(1) + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
