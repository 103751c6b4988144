/*
 * Parses an Alipay result string shaped like key={value};key={value} into its resultStatus and
 * result fields; either field stays null when the raw string is null or its key is missing.
 */
package com.dalralia.company.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：resultStatus={…};memo={…};result={…}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    private String getValue(String content, String key) {
        // The lazy group stops only at a closing brace followed by ;word={ or the end of input, so
        // braces inside a value such as result={a{b}c} are kept whole.
        Matcher matcher = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL).matcher(content);
        return matcher.find() ? matcher.group(1) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
