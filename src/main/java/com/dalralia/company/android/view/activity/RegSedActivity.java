/*
 * Lets the user choose one of two account types. The green button gives userType "b" and the pink
 * one "s"; either click starts RegThiActivity with that type plus the city and adCode passed in.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalralia.company.android.R;

public class RegSedActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Button btn_green;
    private Button btn_pink;

    private String userType;
    private String city;
    private String adCode;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_reg_sed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        btn_green = (Button) findViewById(R.id.btn_green);
        btn_pink = (Button) findViewById(R.id.btn_pink);
    }

    private void setListeners() {
        btn_green.setOnClickListener(this);
        btn_pink.setOnClickListener(this);
    }

    private void initData() {
        title.setText(R.string.reg_sed_title);
        // Either value may be null when the extra is absent. They are passed along unchanged, and
        // RegSeventhActivity runs a location lookup when either is empty.
        city = getIntent().getStringExtra("city");
        adCode = getIntent().getStringExtra("adCode");
    }

    @Override
    public void onClick(View v) {
        // The intent is created before the switch, so any click starts RegThiActivity. If a click
        // matched neither id, userType would keep its previous value, which is null before the
        // first match.
        Intent intent = new Intent(RegSedActivity.this, RegThiActivity.class);
        switch (v.getId()) {
            case R.id.btn_green:
                userType = "b";
                break;
            case R.id.btn_pink:
                userType = "s";
                break;
            default:
                break;
        }
        intent.putExtra("userType",userType);
        intent.putExtra("city",city);
        intent.putExtra("adCode",adCode);
        startActivity(intent);
    }
}
