/*
 * Buyer home screen with two buttons: one opens EditPriceActivity and the other opens
 * ProfileActivity. onCreate looks up the buttons in initViews before setListeners makes this
 * activity their shared click listener, because the views must exist before listeners can be
 * attached.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalralia.company.android.R;

/**
 * 买家首页：去约见（设置价格）和个人中心
 */
public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Button btn_meet, btn_profile;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
    }

    private void initViews() {
        title.setText(R.string.app_name);
        // The home screen shows no up arrow, since there is no earlier screen in this flow to go
        // back to from here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        btn_meet = (Button) findViewById(R.id.btn_meet);
        btn_profile = (Button) findViewById(R.id.btn_profile);
    }

    private void setListeners() {
        btn_meet.setOnClickListener(this);
        btn_profile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, and the view id picks the screen to open. Any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_meet:
                startActivity(new Intent(this, EditPriceActivity.class));
                break;
            case R.id.btn_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
        }
    }
}
