/*
 * Shows the signed-in user's profile screen and shapes it by the stored "clientType". A value of
 * "b" loads buyer details and offers sharing; any other value loads seller details and hides the
 * share row. initData reads the type and starts one of two POST requests, and their handlers fill
 * the avatar, name and balance views and keep the parsed bean and account_money for later clicks.
 * A receiver registered in initViews reruns initData on an "action_profile" broadcast, so another
 * screen can force a reload, and onDestroy unregisters it. Click targets depend on the type and,
 * on seller paths, on sellerInfo having arrived.
 */
package com.dalralia.company.android.view.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.BuyerInfo;
import com.dalralia.company.android.bean.SellerInfo;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RelativeLayout btn_edit_info;
    private RelativeLayout view_unmeetCount;
    private RelativeLayout btn_profile;
    private RelativeLayout btn_money;
    private RelativeLayout btn_share;
    private RelativeLayout btn_setting;

    private SimpleDraweeView user_icon;
    private TextView share_text;
    private TextView nickname;
    private TextView unmeetCount;
    private TextView money;

    private SellerInfo sellerInfo;    //商家信息
    private BuyerInfo buyerInfo;    //买家信息

    /**
     * Copy of the "clientType" preference; "b" selects the buyer layout in initData, and btn_money
     * checks separately for "s".
     */
    private String type;

    /**
     * Twelve placeholder avatars; initBuyerInfo treats the buyer's head field as a decimal index
     * into this array, so the stored value must be 0 to 11.
     */
    private int[] icons = {R.mipmap.icon1, R.mipmap.icon2, R.mipmap.icon3, R.mipmap.icon4, R.mipmap.icon5, R.mipmap.icon6,
            R.mipmap.icon7, R.mipmap.icon8, R.mipmap.icon9, R.mipmap.icon10, R.mipmap.icon11, R.mipmap.icon12};

    /**
     * Set to defaults at the start of shareWeixin and overwritten by a successful response; the
     * failure handler shares whatever values they hold at that point.
     */
    String sharetitle, url;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the profile whenever "action_profile" arrives, for example after
            // RechargeActivity reports a completed payment.
            if (intent.getAction().equals("action_profile")) {
                initData();
            }
        }
    };
    /**
     * Last balance parsed from the buyer or seller response; it stays 0.0 until one arrives and is
     * forwarded to WalletActivity.
     */
    private double account_money;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because setListeners and initData use the view fields it looks
        // up.
        initViews();
        setListeners();
        initData();
    }


    private void initViews() {
        title.setText(R.string.profile_title);
        btn_edit_info = (RelativeLayout) findViewById(R.id.btn_edit_info);
        view_unmeetCount = (RelativeLayout) findViewById(R.id.view_unmeetCount);
        btn_profile = (RelativeLayout) findViewById(R.id.btn_profile);
        btn_money = (RelativeLayout) findViewById(R.id.btn_money);
        btn_share = (RelativeLayout) findViewById(R.id.btn_share);
        btn_setting = (RelativeLayout) findViewById(R.id.btn_setting);

        user_icon = (SimpleDraweeView) findViewById(R.id.user_icon);
        share_text = (TextView) findViewById(R.id.share_text);
        nickname = (TextView) findViewById(R.id.nickname);
        unmeetCount = (TextView) findViewById(R.id.unmeetCount);
        money = (TextView) findViewById(R.id.money);

        // Registered once per activity instance; the matching unregister is in onDestroy.
        registerBoradcastReceiver();
    }

    private void setListeners() {
        btn_edit_info.setOnClickListener(this);
        btn_profile.setOnClickListener(this);
        btn_money.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
    }

    private void initData() {
        // Concatenating with "" turns the stored object into a String; with no stored value the
        // default "" fails the "b" test and the seller branch runs.
        type = "" + SharedPreferencesUtils.get(ProfileActivity.this, "clientType", "");
        // Buyers lose the seller-only profile and unmet-count rows and instead see the share
        // reward text.
        if (type.equals("b")) {
            btn_profile.setVisibility(View.GONE);
            view_unmeetCount.setVisibility(View.GONE);
            share_text.setText(Html.fromHtml("<font color=#f4f4f5>分享即得</font>" + "<font color=#ff238c>5元</font>"));
            initBuyerInfo();
        } else {
            initSelllerInfo();
            // Sellers get no share entry, so shareWeixin is reachable only on the buyer layout.
            btn_share.setVisibility(View.GONE);
        }

    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_profile");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_share:
                shareWeixin();
                break;
            case R.id.btn_edit_info:
                // Buyers edit their icon through RegFifthActivity with the isEditIcon flag;
                // sellers need the loaded sellerInfo, so a tap before the response arrives does
                // nothing.
                if (type.equals("b")) {
                    intent = new Intent(ProfileActivity.this, RegFifthActivity.class);
                    intent.putExtra("isEditIcon", true);
                    startActivity(intent);
                } else {
                    if (sellerInfo == null)
                        return;
                    intent = new Intent(ProfileActivity.this, EditInfoActivity.class);
                    intent.putExtra("sellerInfo", sellerInfo);
                    startActivity(intent);
                }

                break;
            case R.id.btn_profile:
                // Ignored until the seller request has filled sellerInfo; on the buyer layout this
                // row is hidden.
                if (sellerInfo != null) {
                    intent = new Intent(ProfileActivity.this, Detail_S_Activity.class);
                    intent.putExtra("sellerInfo", sellerInfo);
                    startActivity(intent);
                }

                break;
            case R.id.btn_money:
                intent = new Intent(ProfileActivity.this, WalletActivity.class);
                intent.putExtra("account_money", account_money);
                // Sellers must have sellerInfo loaded and also pass usKade; any other type opens
                // the wallet with only the balance.
                if (type.equals("s")) {
                    if (sellerInfo == null) {
                        return;
                    }
                    intent.putExtra("usKade", sellerInfo.getUsKade());
                }

                startActivity(intent);
                break;
            case R.id.btn_setting:
                intent = new Intent(ProfileActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void shareWeixin() {
        // Without a connection only a toast is shown and nothing is shared.
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ProfileActivity.this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
        } else {
            final ProgressDialog progressDialog = DialogTool.createProgressDialog(this, "加载中...");
            Config.dialog = progressDialog;

            // These defaults are what the failure handler shares if the request does not succeed.
            sharetitle = getResources().getString(R.string.share_title);
            url = "http://203.0.113.1";
            RequestParams params = new RequestParams();
            String head = new JsonUtil(this).httpHeadToJson(ProfileActivity.this);

            params.put("head", head);
            HttpUtil.post(new Constants().shareWeixin, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    Log.e("eeeeeeeeeeee", "shareWeixin onSuccess--jsonObject:" + jsonObject);
                    // Sharing continues only when Tools.jsonResult returns false for the response;
                    // the progress dialog is passed in with it.
                    if (!Tools.jsonResult(ProfileActivity.this, jsonObject, progressDialog)) {
                        try {
                            // A missing "dataCollection", "title" or "url" key throws
                            // JSONException, which is swallowed, so nothing is shared.
                            JSONObject dataCollection = jsonObject.getJSONObject("dataCollection");
                            sharetitle = dataCollection.getString("title");
                            url = dataCollection.getString("url");

                            Log.e("eeeeeeeeeeee", "shareWeixin sharetitle:" + sharetitle);
                            Log.e("eeeeeeeeeeee", "shareWeixin url:" + url);

                            UMImage image = new UMImage(ProfileActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share));

                            // Posts to WeChat Moments, using the title as both title and text,
                            // with the bundled ic_share image as media.
                            new ShareAction(ProfileActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withTitle(sharetitle)
                                    .withText(sharetitle)
                                    .withTargetUrl(url)
                                    .withMedia(image)
                                    .share();
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    Log.e("eeeeeeeeeeee", "shareWeixin onFailure--throwable:" + throwable);
                    MyToast.makeTextAnim(ProfileActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
                    // After the failure toast the share still goes ahead, using the title and url
                    // still held in the fields.
                    UMImage image = new UMImage(ProfileActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share));
                    new ShareAction(ProfileActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                             .withTitle(sharetitle)
                            .withText(sharetitle)
                            .withTargetUrl(url)
                            .withMedia(image)
                            .share();

                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    private void initSelllerInfo() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ProfileActivity.this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
        } else {
            RequestParams params = new RequestParams();
            String head = new JsonUtil(this).httpHeadToJson(ProfileActivity.this);
            // The stored id is cast to int, and -1 is sent when no id has been saved.
            int userId = (int) SharedPreferencesUtils.get(ProfileActivity.this, "userId", -1);
            params.put("head", head);
            params.put("usSeller", userId);
            HttpUtil.post(new Constants().getSerllerInfo, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    Log.e("eeeeeeeeeeee", "getSerllerInfo onSuccess--jsonObject:" + jsonObject);
                    // No dialog is shown for this request, so null is passed instead of a progress
                    // dialog.
                    if (!Tools.jsonResult(ProfileActivity.this, jsonObject, null)) {
                        try {
                            String dataCollection = jsonObject.getString("dataCollection");
                            sellerInfo = new JsonUtil(ProfileActivity.this).jsonToSellerInfo(dataCollection);

                            // For sellers the head field holds Base64 text that
                            // Tools.Base64ToString turns into an image URI for the drawee view; an
                            // empty value keeps the current image.
                            if (!Tools.isEmpty(sellerInfo.getUsHeadm())) {
                                Log.e("eeeeeeeeeeee", "getUsHeadm:" + Tools.Base64ToString(sellerInfo.getUsHeadm()));
                                Uri uri = Uri.parse(Tools.Base64ToString(sellerInfo.getUsHeadm()));
                                user_icon.setImageURI(uri);
                            }
                            nickname.setText(sellerInfo.getUsName());
                            // The unmet count is placed between two text runs in a highlight
                            // colour.
                            unmeetCount.setText(Html.fromHtml("<font color=#a21659>你已连续和</font>" + "<font color=#ff238c>"+sellerInfo.getUnmeetCount() + "</font><font color=#a21659>人聊天未见面</font>"));
                            money.setText(Html.fromHtml("<font color=#f4f4f5>账户余额：</font><font color=#a21659>￥" + sellerInfo.getUsMoney()));
                            // Kept so the btn_money click can forward the same balance that is
                            // displayed.
                            account_money =sellerInfo.getUsMoney();
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    Log.e("eeeeeeeeeeee", "getSerllerInfo onFailure--throwable:" + throwable);
                    MyToast.makeTextAnim(ProfileActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    private void initBuyerInfo() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ProfileActivity.this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
        } else {
            RequestParams params = new RequestParams();
            String head = new JsonUtil(this).httpHeadToJson(ProfileActivity.this);

            // Same id lookup as the seller path, with -1 sent when no id has been saved.
            int userId = (int) SharedPreferencesUtils.get(ProfileActivity.this, "userId", -1);

            params.put("head", head);
            params.put("ubBuyer", userId);
            HttpUtil.post(new Constants().getBuyerInfo, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    Log.e("eeeeeeeeeeee", "getBuyerInfo onSuccess--jsonObject:" + jsonObject);
                    if (!Tools.jsonResult(ProfileActivity.this, jsonObject, null)) {
                        try {
                            String dataCollection = jsonObject.getString("dataCollection");
                            buyerInfo = new JsonUtil(ProfileActivity.this).jsonToBuyerInfo(dataCollection);

                            // Unlike sellers, a buyer's head field is an index into icons, applied
                            // as the hierarchy's placeholder rather than loaded as a URI.
                            if (!Tools.isEmpty(buyerInfo.getUbHeadm())) {
                                //icon
                                String head = buyerInfo.getUbHeadm();
                                GenericDraweeHierarchy hierarchy = user_icon.getHierarchy();
                                // For example, a head value of "0" selects icons[0], which is
                                // R.mipmap.icon1.
                                hierarchy.setPlaceholderImage(icons[Integer.parseInt(head)]);
                            }
                            nickname.setText(buyerInfo.getUbName());
                            money.setText(Html.fromHtml("<font color=#f4f4f5>账户余额：</font><font color=#a21659>￥" + buyerInfo.getUbMoney()));
                            // Kept so the btn_money click can forward the same balance that is
                            // displayed.
                            account_money= buyerInfo.getUbMoney();

                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    Log.e("eeeeeeeeeeee", "getBuyerInfo onFailure--throwable:" + throwable);
                    MyToast.makeTextAnim(ProfileActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initViews.
        unregisterReceiver(mBroadcastReceiver);
    }
}
