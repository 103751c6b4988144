/*
 * Receives the WeChat SDK's response after a share returns to the app and, on success, reports the
 * share to the server. onResp branches on the response error code. Only ERR_OK reaches shared();
 * other codes are just logged. shared() checks connectivity, reads the stored user id and region
 * code, signs them with an MD5 key, and posts them through HttpUtil with a JSON response handler.
 */
package com.dalralia.company.android.wxapi;

import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.network.NetWork;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity{
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.e("uuuuuuuu","share ERR_AUTH_DENIED");
                break;
            case BaseResp.ErrCode.ERR_OK:
                shared();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.e("uuuuuuuu","share cancle");
                break;
            default:
                Log.e("uuuuuuuu","share fail:"+resp.errCode);
                break;
        }

        // Runs for every error code, so the activity closes after each response; the request
        // started by shared() is not waited for here.
        finish();
    }

    /**
     * 分享成功回调，通知服务器本次分享
     */
    private void shared() {
        NetWork network = new NetWork(this);
        // Without a connection the user sees a toast and no request is sent.
        if ( ! network.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        RequestParams params = new RequestParams();
        JsonUtil util = new JsonUtil(this);
        String head = util.httpHeadToJson(this);
        // Falls back to -1 when no user id is stored, and adCode to an empty string; appending ""
        // turns whatever is stored into a String.
        int userId = (int) SharedPreferencesUtils.get(this, "userId", -1);
        String adCode = SharedPreferencesUtils.get(this, "adCode", "")+"";
        params.put("head", head);
        params.put("buyerRegCityCode", adCode);
        params.put("buyerId", userId);
        int sharedId = 1;
        params.put("sharedId", sharedId);
        // The key is the MD5 of the plain concatenation with a fixed suffix, e.g. adCode "310100",
        // userId 7, sharedId 1 gives "31010071meetshared"; changing any value or their order
        // changes the key.
        String signSource = adCode + userId + sharedId + "meetshared";
        String key = Tools.md5(signSource);
        params.put("key", key);
        HttpUtil.post( new Constants().shared, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "shared onSuccess--jsonObject:" + jsonObject);
                if (Tools.jsonResult(WXEntryActivity.this, jsonObject, null)) {
                }
            }
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "shared onFailure--throwable:" + throwable);
                // A failed request only shows a toast; the report is not retried.
                MyToast.makeTextAnim(WXEntryActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }
            @Override
            public void onFinish() {
            }
        });
    }

}
