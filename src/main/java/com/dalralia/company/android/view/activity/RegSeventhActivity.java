/*
 * Verifies the SMS code and then logs in, or registers and then logs in, depending on the
 * "isLogin" extra. Login mode posts the phone and code to userLoginSmsCodeCheck. Registration mode
 * first needs city and adCode: when either is empty, it runs a one-shot AMap location lookup whose
 * callback fills them and calls register. A successful register saves the code as "psd" and calls
 * login, which posts to userLogin. A successful login stores the profile from "dataCollection" in
 * SharedPreferences, starts MsfService and routes by clientType. progressDialog is shared by the
 * location callback, register and login.
 */
package com.dalralia.company.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.service.MsfService;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RegSeventhActivity extends BaseAppCompatActivity implements View.OnClickListener, AMapLocationListener {
    private EditText edit_code;
    private Button btn_next;
    /**
     * Set once in initData. It picks loginURL and which intent extras are read, and decides
     * whether login itself saves "psd".
     */
    private boolean isLogin;
    private String loginURL;
    private int sex;
    private String phone;
    private String city;
    private String adCode;
    /**
     * Text of edit_code at the last click, read later by the register and login callbacks.
     */
    String code;
    private String userType;
    private String userName;
    private int iconID;
    /**
     * Created by register when null and replaced on every login call. login's onFinish dismisses
     * whichever dialog it holds at that moment.
     */
    private ProgressDialog progressDialog;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_reg_seventh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        edit_code = (EditText) findViewById(R.id.edit_code);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    private void setListeners() {
        btn_next.setOnClickListener(this);
        edit_code.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String code = ""+edit_code.getText();
            // Both checks read the same field, so any text enables the button. The six-character
            // minimum is enforced only in onClick.
            if ((charSequence.length() == 0)||(code.length() == 0)) {
                btn_next.setEnabled(false);
            } else {
                btn_next.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void initData() {
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        if(isLogin){
            title.setText(R.string.btn_login);
            // In login mode, only the phone and the code are sent.
            loginURL = new Constants().userLoginSmsCodeCheck;
        }else{
            title.setText(R.string.btn_reg);
            sex = getIntent().getIntExtra("sex",1);
            userType = getIntent().getStringExtra("userType");
            userName = getIntent().getStringExtra("userName");
            // Falls back to 0 when no icon was chosen, as on the "s" route that skips the icon
            // screen.
            iconID = getIntent().getIntExtra("iconID",0);
            adCode = getIntent().getStringExtra("adCode");
            city = getIntent().getStringExtra("city");
            loginURL = new Constants().userLogin;
        }
        // Read in both modes, since register and login both send it as userMobile.
        phone = getIntent().getStringExtra("phone");
    }
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * 初始化定位 并开始定位
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // Battery-saving mode together with setOnceLocation(true) requests a single fix, after
        // which the listener calls register.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An error code of 0 is treated as a valid fix; anything else, or a null location, shows a
        // failure toast.
        if (null != amapLocation
                && amapLocation.getErrorCode() == 0) {
            city = amapLocation.getCity();
            adCode = amapLocation.getAdCode();
            Log.e("eeeeeeeeeeeeeeee", "adCode:" + adCode);
            if (Tools.isEmpty(city)) {
                // Falls back to the province when the fix carries no city name.
                city = amapLocation.getProvince();
            }
            locationClient.stopLocation();
            register();
        } else{
            MyToast.makeTextAnim(this, R.string.lbs_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            // A dialog exists here only if register or login created one earlier, hence the null
            // check.
            if (progressDialog != null) progressDialog.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        code = "" + edit_code.getText();
        switch (v.getId()) {
            case R.id.btn_next:
                // Codes shorter than six characters are rejected, so "12345" fails and "123456"
                // passes. Longer codes are accepted.
                if(code.length()<6){
                    MyToast.makeTextAnim(this, R.string.code_error, Toast.LENGTH_SHORT,R.style.PopToast).show();
                    return;
                }
                if (!netWork.isNetworkConnected()) {
                    MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT,R.style.PopToast).show();
                    return;
                }
                if(isLogin){
                    login();
                }else{
                    // Values from the intent or from an earlier fix are reused, so location runs
                    // only while one of them is still missing.
                    if(!Tools.isEmpty(city)&&!Tools.isEmpty(adCode)){
                        register();
                    }else{
                        startLocation();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void register(){
        // Reuses an existing dialog, so a retry after a failed attempt shows the same one.
        if(progressDialog == null) progressDialog = DialogTool.createProgressDialog(RegSeventhActivity.this, "登录中...");
        // login replaces progressDialog, so register dismisses its own dialog
        final ProgressDialog registerDialog = progressDialog;
        RequestParams params = new RequestParams();
        params.put("userMobile", phone);
        params.put("smsCode", code);
        params.put("userName", userName);
        // Only the first four characters are sent, so "110105" becomes "1101". A shorter adCode is
        // sent whole.
        params.put("adCode", adCode.substring(0,Math.min(4, adCode.length())));
        params.put("cityName", city);
        params.put("userType", userType);
        params.put("sex", sex);
        // Sent as the plain integer icon position, 0 when none was chosen.
        params.put("portrait",iconID);
        HttpUtil.post(new Constants().register, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "register onSuccess--jsonObject:" + jsonObject);
                // On success the code is saved as "psd" before login. Login creates its own
                // dialog, while this request's dialog closes in onFinish below.
                if (!Tools.jsonResult(RegSeventhActivity.this, jsonObject, progressDialog)) {
                    SharedPreferencesUtils.put(RegSeventhActivity.this, "psd", code);
                    login();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "register onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(RegSeventhActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFinish() {
                registerDialog.dismiss();
            }
        });
    }

    private void login(){
        // A new dialog is created on every call and stored in the shared field.
        progressDialog = DialogTool.createProgressDialog(RegSeventhActivity.this, "登录中...");
        RequestParams params = new RequestParams();
        params.put("userMobile", phone);
        // The SMS code is sent as the password.
        params.put("password", code);
        HttpUtil.post(loginURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // the response carries the session token, so it is not logged
                Log.e("eeeeeeeeeeee", "userLogin onSuccess");
                if (!Tools.jsonResult(RegSeventhActivity.this, jsonObject, progressDialog)) {
                    // In registration mode, register has already saved "psd", so only login mode
                    // saves it here.
                    if(isLogin) SharedPreferencesUtils.put(RegSeventhActivity.this, "psd", code);
                    try {
                        // All values are read before any are stored, so one missing or mistyped
                        // key throws before anything is saved. Nothing is then stored or started,
                        // while onFinish still dismisses the dialog.
                        JSONObject jobj = jsonObject.getJSONObject("dataCollection");
                        int userId = jobj.getInt("userId");
                        String clientType = jobj.getString("clientType");
                        String userPhone = jobj.getString("userPhone");
                        String userPortrait = jobj.getString("userPortrait");
                        String userName = jobj.getString("userName");
                        String session = jobj.getString("session");
                        String adCode = jobj.getString("adCode");
                        int sex = jobj.getInt("sex");
                        int isOnline = jobj.getInt("isOnline");
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "userId", userId);
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "clientType", clientType);
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "userPhone", userPhone);
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "userPortrait", userPortrait);
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "userName", userName);
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "session", session);
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "adCode", adCode);
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "sex", sex);
                        SharedPreferencesUtils.put(RegSeventhActivity.this, "isOnline", isOnline);
                        Intent serviceIntent = new Intent(RegSeventhActivity.this, MsfService.class);
                        serviceIntent.putExtra("isLogin",true);
                        startService(serviceIntent);
                        // Type "b" hands off to Tools.getBuyerOrderInfo and leaves this screen
                        // open here. Any other type opens Main_S_Activity and finishes.
                        if(clientType.equals("b")){
                            Tools.getBuyerOrderInfo(RegSeventhActivity.this);
                        }else{
                            Intent intent = new Intent(RegSeventhActivity.this, Main_S_Activity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("eeeeeeeeeeee", "userLogin JSONException:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "userLogin onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(RegSeventhActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFinish() {
                // Closes the dialog that login created, after success or failure.
                progressDialog.dismiss();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if startLocation ran, so the null check skips cleanup when no
        // location was requested.
        if(null != locationClient){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
