/*
 * Entry screen. The register and login buttons are wired first, then initData checks the stored
 * login. A logged-in user gets MsfService started with isLogin true and is routed by clientType: a
 * buyer goes through Tools.getBuyerOrderInfo, and anyone else opens Main_S_Activity and this
 * screen finishes. Without a login the screen stays on its two buttons.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalralia.company.android.R;
import com.dalralia.company.android.service.MsfService;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;

/**
 * 启动页：未登录时选择注册或登录，已登录时连上聊天服务并进入买家或卖家的首页
 */
public class WelcomeActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Button btn_reg, btn_login;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        title.setText(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_login = (Button) findViewById(R.id.btn_login);
    }

    private void setListeners() {
        btn_reg.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    private void initData() {
        int userId = (int) SharedPreferencesUtils.get(this, "userId", -1);
        String session = "" + SharedPreferencesUtils.get(this, "session", "");
        // Both parts are required. For example, userId 12 with an empty session still counts as
        // logged out, and so does a session with no stored userId (-1).
        boolean isLogin = userId != -1 && !Tools.isEmpty(session);
        if (!isLogin) {
            return;
        }
        Intent serviceIntent = new Intent(this, MsfService.class);
        serviceIntent.putExtra("isLogin", true);
        startService(serviceIntent);
        // Only the exact value "b" counts as a buyer. Any other value, including an empty one,
        // opens the seller home.
        if (("" + SharedPreferencesUtils.get(this, "clientType", "")).equals("b")) {
            // The buyer's next screen opens, and this one finishes, when getBuyerUnCommentOrder answers.
            Tools.getBuyerOrderInfo(this);
        } else {
            startActivity(new Intent(this, Main_S_Activity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_reg:
                intent = new Intent(this, RegFirActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // Login goes to RegSixthActivity flagged with isLogin true, while registering
                // starts at RegFirActivity without that flag.
                intent = new Intent(this, RegSixthActivity.class);
                intent.putExtra("isLogin", true);
                startActivity(intent);
                break;
        }
    }
}
