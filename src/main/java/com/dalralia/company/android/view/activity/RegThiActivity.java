/*
 * Reads userType, city and adCode from the launching Intent in initData. A tap on either choice
 * records a sex code and opens RegFourthActivity with all four values. onCreate runs initData
 * before any click can arrive, so the forwarded fields are already set.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.company.android.R;

/**
  * 注册-第三个页面-用于选择用户的性别
  */  
public class RegThiActivity extends BaseAppCompatActivity implements View.OnClickListener{
    private TextView btn_green,btn_pink;
    private String adCode;
    private String city;
    private String userType;//用户的类型
    private int sex;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_reg_thir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        btn_green=(TextView)findViewById(R.id.btn_green);
        btn_pink=(TextView)findViewById(R.id.btn_pink);
    }

    private void setListeners() {
        btn_green.setOnClickListener(this);
        btn_pink.setOnClickListener(this);
    }

    private void initData() {
        title.setText(R.string.reg_thi_title);
        userType=getIntent().getStringExtra("userType");
        city=getIntent().getStringExtra("city");
        adCode=getIntent().getStringExtra("adCode");
    }

    /**
     * btn_green gives sex 1 and btn_pink gives 2. The Intent is built and started after the switch
     * regardless of which view was tapped, so any other id would forward the field's current
     * value, which is 0 if nothing was picked before.
     */
    @Override
    public void onClick(View view) {
        Intent mIntent=new Intent(this,RegFourthActivity.class);
        switch (view.getId()){
            case R.id.btn_green:
                sex=1;
                break;
            case R.id.btn_pink:
                sex=2;
                break;
        }
        mIntent.putExtra("sex",sex);
        mIntent.putExtra("userType",userType);
        mIntent.putExtra("city",city);
        mIntent.putExtra("adCode",adCode);
        startActivity(mIntent);
    }
}
