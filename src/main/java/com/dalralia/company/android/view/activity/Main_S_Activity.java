/*
 * Seller home screen with two buttons: one opens MsgActivity and the other opens ProfileActivity.
 * WelcomeActivity opens it for a logged-in user whose clientType is not "b". initViews finds the
 * buttons before setListeners attaches this activity as their click listener.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalralia.company.android.R;

/**
 * 卖家首页：消息列表和个人中心
 */
public class Main_S_Activity extends BaseAppCompatActivity implements View.OnClickListener {
    private Button btn_msg, btn_profile;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_main_s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
    }

    private void initViews() {
        title.setText(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        btn_msg = (Button) findViewById(R.id.btn_msg);
        btn_profile = (Button) findViewById(R.id.btn_profile);
    }

    private void setListeners() {
        btn_msg.setOnClickListener(this);
        btn_profile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id selects the screen to open. Ids other than the two buttons are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_msg:
                startActivity(new Intent(this, MsgActivity.class));
                break;
            case R.id.btn_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
        }
    }
}
