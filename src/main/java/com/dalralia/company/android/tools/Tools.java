/*
 * Groups static helpers used across the app: string and phone checks, server reply handling,
 * hashing, Base64 address decoding, dp conversion, IM account names, keyboard control, EXIF
 * rotation and one order lookup. IM names are built from values already saved through
 * SharedPreferencesUtils: client type, area code and user id. getBuyerOrderInfo chains NetWork,
 * JsonUtil, HttpUtil and jsonResult, then opens one of two screens based on the reply.
 */
package com.dalralia.company.android.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.Order;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.network.NetWork;
import com.dalralia.company.android.view.activity.ChatActivity;
import com.dalralia.company.android.view.activity.MainActivity;
import com.dalralia.company.android.view.activity.MyApplication;
import com.dalralia.company.android.widget.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 常用工具
 */
public class Tools {
    /**
     * Indexed by month minus one in transformNum.
     */
    private static final String[] MONTHS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 大陆手机号
     */
    public static boolean isPhone(String phone) {
        // matches must cover the whole string: a 1, a digit 3 to 9, then nine digits, eleven in
        // all; spaces or a +86 prefix fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 服务器返回失败时提示message并返回true，成功返回false
     */
    public static boolean jsonResult(Context context, JSONObject jsonObject, ProgressDialog dialog) {
        // A missing status reads as 0 and counts as failure; the toast then shows message, or
        // nothing if absent.
        if (jsonObject.optInt("status", 0) == 1) {
            return false;
        }
        // The dialog is closed only on failure; on success the caller still owns it.
        if (dialog != null) {
            dialog.dismiss();
        }
        MyToast.makeTextAnim(context, jsonObject.optString("message"), Toast.LENGTH_SHORT, R.style.PopToast).show();
        return true;
    }

    public static String md5(String string) {
        try {
            // The string's UTF-8 bytes are hashed. Each byte is masked with 0xff and printed as
            // two lowercase hex digits, giving 32 characters. The checked exception is wrapped
            // because every Java platform must supply MD5.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 服务器返回的图片地址是Base64编码的
     */
    public static String Base64ToString(String base64) {
        // Base64.DEFAULT accepts line breaks; malformed input throws IllegalArgumentException.
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static int dip2px(int dp) {
        // Example: 10 dp at density 1.5 gives 15 px, rounded to the nearest whole pixel.
        return Math.round(dp * MyApplication.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * 上传用的图片文件，每次都是同一个；外部存储不可用时为null
     */
    public static File initUploadFile() {
        File folder = LocalImageHelper.getFolder();
        // Same name each time, so every capture overwrites the last upload.jpg.
        return folder == null ? null : new File(folder, "upload.jpg");
    }

    /**
     * 自己的IM账号：clientType + adCode + "_" + userId
     */
    public static String getImName(Context context) {
        // Example: stored type "b", code "12" and id 7 give "b12_7"; with no id stored the name
        // ends in "_-1".
        return "" + SharedPreferencesUtils.get(context, Constants.CLIENTTYPE, "")
                + SharedPreferencesUtils.get(context, Constants.ADCODE, "")
                + "_" + SharedPreferencesUtils.get(context, Constants.USERID, -1);
    }

    /**
     * 对方的IM账号
     */
    public static String getOtherImName(Context context, int id, String cityCode) {
        // The peer always gets the opposite letter: a stored "b" gives "s", and anything else,
        // including nothing stored, gives "b". Example: stored "b", id 5, code "12" give "s12_5".
        String type = "b".equals(SharedPreferencesUtils.get(context, Constants.CLIENTTYPE, "")) ? "s" : "b";
        return type + cityCode + "_" + id;
    }

    /**
     * 月份数字转汉字，如"03"转"三"
     */
    public static String transformNum(String num) {
        // parseInt drops leading zeros: "03" gives 3, index 2. Values outside 1 to 12 throw
        // ArrayIndexOutOfBoundsException; non-numeric text throws NumberFormatException.
        return MONTHS[Integer.parseInt(num) - 1];
    }

    public static void showKb(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKb(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token hides the keyboard whatever view currently has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 图片的旋转角度
     */
    public static int getImageDigree(String path) {
        try {
            // Only the three plain rotations map to degrees; normal or mirrored orientations and
            // unreadable files give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            Log.e("eeeeeeeeeeee", "getImageDigree:" + e);
        }
        return 0;
    }

    /**
     * 查询买家未完成的订单：有则进入聊天，没有则进入首页
     */
    public static void getBuyerOrderInfo(final Context context) {
        // Offline: a toast is shown and no request is sent.
        if (!new NetWork(context).isNetworkConnected()) {
            MyToast.makeTextAnim(context, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(context).httpHeadToJson(context));
        params.put("buyerRegCityCode", SharedPreferencesUtils.get(context, Constants.ADCODE, "") + "");
        // Unboxes the stored Integer; -1 is sent when no id is saved.
        params.put("buyerId", (int) SharedPreferencesUtils.get(context, Constants.USERID, -1));
        HttpUtil.post(new Constants().getBuyerUnCommentOrder, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "getBuyerUnCommentOrder onSuccess--jsonObject:" + jsonObject);
                // On a failure status, jsonResult has already shown the message.
                if (jsonResult(context, jsonObject, null)) {
                    return;
                }
                String dataCollection = jsonObject.optString("dataCollection");
                Order order = null;
                // The server may send the literal text "null"; that and an empty string both mean
                // no order.
                if (!isEmpty(dataCollection) && !dataCollection.equals("null")) {
                    order = new JsonUtil(context).jsonToOrder(dataCollection);
                }
                // ChatActivity自己会再查询订单
                Intent intent = new Intent(context, order != null && order.getBusinessCode() != null
                        ? ChatActivity.class : MainActivity.class);
                context.startActivity(intent);
                // Finishing the calling screen keeps Back from returning to it; non-Activity
                // contexts are left as they are.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "getBuyerUnCommentOrder onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(context, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }
        });
    }
}
