// Stand-in for Alipay's PayTask, a billing service: it answers unpaid (user cancelled) unless a test's own call set it
// to pay with setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean pay) {
        paid = pay;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
