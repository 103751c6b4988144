// Stand-in for the Umeng share SDK's ShareAction; share() stands for the WeChat app, which takes the share and answers
// through the app's wxapi.WXEntryActivity with ERR_OK.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Setters keep platform, title, text and URL only for share()'s log line; withMedia drops the
 * image, unlike the Umeng SDK, which shares it.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String title, text, targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public void share() {
        Log.i("ShareAction", "share to " + platform + ": " + title + " / " + text + " " + targetUrl);
        if (Config.dialog != null && Config.dialog.isShowing()) Config.dialog.dismiss();
        Intent intent = new Intent();
        intent.setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtra(WXCallbackActivity.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        activity.startActivity(intent);
    }
}
