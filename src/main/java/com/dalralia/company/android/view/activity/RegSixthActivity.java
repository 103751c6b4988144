/*
 * Collects a phone number, asks the server to send an SMS code to it, and on a successful reply
 * opens RegSeventhActivity. The boolean extra "isLogin" picks one of two modes in initData. Login
 * mode pre-fills the stored phone and uses the login SMS endpoint. Registration mode reads the
 * profile fields passed in the launching Intent and forwards them to the next screen. onCreate
 * calls setListeners before initData so the text watcher sees the pre-filled number, and the click
 * handler reads the URL and mode fields that initData sets.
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class RegSixthActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Endpoint chosen once in initData and posted to on every click; it stays null until initData
     * has run.
     */
    private String URL;
    private EditText edit_phone;
    private Button  btn_next;
    private int sex;
    private String userType;//用户的类型
    private String userName;
    private int iconID;
    private String city;
    private String adCode;
    private boolean isLogin;//用于判断是登录还是注册
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_reg_sixth;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }
    private void initViews() {
        edit_phone=(EditText)findViewById(R.id.edit_phone);
        btn_next=(Button) findViewById(R.id.btn_next);
    }
    private void setListeners() {
        btn_next.setOnClickListener(this);
        edit_phone.addTextChangedListener(textWatcher);
    }
    private void initData() {
        // Defaults to false when the extra is absent, so an Intent without it is treated as
        // registration.
        isLogin=getIntent().getBooleanExtra("isLogin",false);
        if (isLogin){
            title.setText(R.string.btn_login);
            // Concatenating with "" turns whatever is stored under "userPhone" into a String. The
            // cursor is then placed after its last character.
            String phone = "" + SharedPreferencesUtils.get(this, "userPhone", "");
            edit_phone.setText(phone);
            edit_phone.setSelection(phone.length());
            URL = new Constants().getLoginSmsCode;
        }else{
            title.setText(R.string.btn_reg);
            // Registration fields are read only in this branch. With no "sex" extra the value is 1
            // and with no "iconID" it is 0; in login mode all of them keep their field defaults.
            sex=getIntent().getIntExtra("sex",1);
            userType=getIntent().getStringExtra("userType");
            userName=getIntent().getStringExtra("userName");
            iconID=getIntent().getIntExtra("iconID",0);
            city=getIntent().getStringExtra("city");
            adCode=getIntent().getStringExtra("adCode");
            URL = new Constants().getSmsCode;
        }
    }
    /**
     * Enables the next button only while the field holds text; s and edit_phone's text are the
     * same content, so both checks agree. Because the watcher is attached before initData, the
     * setText of a stored phone also runs it and sets the button state.
     */
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone=""+edit_phone.getText();
            if(s.length()!=0&&phone.length()!=0) {
                btn_next.setEnabled(true);
            }else {
                btn_next.setEnabled(false);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    @Override
    public void onClick(View view) {
        // Declared final so the response handler can send this same number on to the next screen.
        final String phone = "" + edit_phone.getText();
        switch (view.getId()) {
            case R.id.btn_next:
                // The format check comes first, then connectivity through the base class's
                // netWork. Each failure shows its own toast and sends no request.
                if (Tools.isPhone(phone)) {
                    if (netWork.isNetworkConnected()) {
                        final ProgressDialog progressDialog = DialogTool.createProgressDialog(this, "验证中...");
                        //参数设置
                        RequestParams param = new RequestParams();
                        param.put("userMobile", phone);

                        // The progress dialog stays up for the whole request and is dismissed only
                        // in onFinish, which runs after both success and failure.
                        HttpUtil.post(URL,param, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                                Log.e("eeeeeeeeeeee", "getSmsCode onSuccess--jsonObject:" + jsonObject);
                                // Tools.jsonResult also receives the dialog. The next screen opens
                                // only when it returns false, so a true result ends here without
                                // navigation.
                                if (!Tools.jsonResult(RegSixthActivity.this, jsonObject, progressDialog)) {
                                    Intent intent = new Intent(RegSixthActivity.this, RegSeventhActivity.class);
                                    // Profile extras are forwarded only in registration mode.
                                    // Phone and isLogin are always passed, so RegSeventhActivity
                                    // can tell the two flows apart.
                                    if (!isLogin){
                                        intent.putExtra("sex", sex);
                                        intent.putExtra("userType",userType);
                                        intent.putExtra("userName",userName);
                                        intent.putExtra("iconID",iconID);
                                        intent.putExtra("city",city);
                                        intent.putExtra("adCode",adCode);
                                    }
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("isLogin", isLogin);
                                    startActivity(intent);

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.e("eeeeeeeeeeee", "getSmsCode onFailure--throwable:" + throwable);
                                MyToast.makeTextAnim(RegSixthActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
                            }
                            @Override
                            public void onFinish() {
                                progressDialog.dismiss();
                            }
                        });
                    }else {
                        MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
                    }
                }else {
                     MyToast.makeTextAnim(this, R.string.phone_error, Toast.LENGTH_SHORT, R.style.PopToast).show();
                }
                break;
        }
    }
}
