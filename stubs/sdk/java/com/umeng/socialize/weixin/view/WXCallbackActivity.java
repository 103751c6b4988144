// Stand-in for the Umeng share SDK's WXCallbackActivity: it hands the WeChat answer carried by its intent to onResp.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseResp resp = new BaseResp();
        resp.errCode = getIntent().getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        onResp(resp);
    }

    public void onResp(BaseResp resp) {
    }
}
