/*
 * First registration screen, showing an agreement prompt with two buttons. Agree opens
 * RegSedActivity; disagree finishes this screen. The action bar's up arrow is turned off, and the
 * back key is swallowed in onKeyDown.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.company.android.R;

public class RegFirActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private LinearLayout btn_agree;
    private LinearLayout btn_disagree;
    private TextView agreement_text;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_reg_fir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        btn_agree = (LinearLayout) findViewById(R.id.btn_agree);
        btn_disagree = (LinearLayout) findViewById(R.id.btn_disagree);
        agreement_text = (TextView) findViewById(R.id.agreement_text);
        // Renders two lines in different font colors, with the second line underlined.
        agreement_text.setText(Html.fromHtml("<font color=#75737b>注册代表你已阅读并同意</font><br/>" + "<font color=#ff238c><u>见面用户协议和隐私条款</u></font>"));
    }

    private void setListeners() {
        btn_agree.setOnClickListener(this);
        btn_disagree.setOnClickListener(this);
    }

    private void initData() {
        title.setText(R.string.reg_fir_title);
        // Hiding the up arrow leaves the two buttons as the visible ways to move on from this
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_agree:
                intent = new Intent(RegFirActivity.this, RegSedActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_disagree:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super, so the activity's default
        // back handling in onKeyDown is skipped. Every other key goes to super.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }
}
