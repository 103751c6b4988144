/*
 * Shows the wallet balance and routes taps to the account, recharge, advance and bank-card
 * screens. The balance starts from the "account_money" extra. It is then adjusted by
 * "action_profile" broadcasts, which the receiver registered in initViews applies until onDestroy
 * unregisters it. The "clientType" preference decides which entries are visible. The usKade flag,
 * updated from BankCardActivity results, decides whether the advance entry goes to the bank-card
 * screen first or straight to AdvanceActivity.
 */
package com.dalralia.company.android.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.tools.SharedPreferencesUtils;

/**
  *我的钱包页面
  */  
public class WalletActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Set to the live Activity in onCreate so other code can reach it; each later instance
     * overwrites it.
     */
    public static WalletActivity instance;
    private RelativeLayout btn_account,btn_pay,btn_advance,btn_bank;
    /**
     * Value 1, also the default when the extra is missing, sends advance taps to BankCardActivity
     * first. Any other value opens AdvanceActivity directly.
     */
    private int usKade=1;//1-预支前先进入银行卡页面
    private TextView money;
    private double account_money;
    private String type;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_wallet;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        initViews();
        setListeners();
        initData();
    }
    private void initViews() {
        title.setText(R.string.mine_money);
        btn_account=(RelativeLayout) findViewById(R.id.btn_account);
        btn_pay=(RelativeLayout) findViewById(R.id.btn_pay);
        btn_advance=(RelativeLayout) findViewById(R.id.btn_advance);
        btn_bank=(RelativeLayout) findViewById(R.id.btn_bank);
        money=(TextView) findViewById(R.id.money);
        // Registering here ties the receiver to this Activity's lifetime, and onDestroy holds the
        // matching unregister. Only senders holding Constants.BROADCAST_PERMISSION are delivered.
        registerBoradcastReceiver();
    }
    private void setListeners() {
        btn_account.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        btn_advance.setOnClickListener(this);
        btn_bank.setOnClickListener(this);
    }
    private void initData() {
        usKade=getIntent().getIntExtra("usKade",1);
        account_money=getIntent().getDoubleExtra("account_money",0.00);
        // A double prints with at least one decimal, so 10 shows as "￥10.0".
        money.setText("￥"+account_money);
        type=""+ SharedPreferencesUtils.get(this, "clientType", "");
        // Client type "b" hides advance and bank card. Every other value, including an empty one,
        // hides recharge instead.
        if (type.equals("b")){
            btn_advance.setVisibility(View.GONE);
            btn_bank.setVisibility(View.GONE);
        }else{
            btn_pay.setVisibility(View.GONE);
        }

    }
    /**
     * 接收余额变化的广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                // The broadcast amount is an int and is added to account_money, so 10.0 followed by
                // broadcasts of 5 and -3 shows 15.0, then 12.0. The "balance" sent to
                // AdvanceActivity is that same value.
                int addMoney=intent.getIntExtra("money",0);
                account_money+=addMoney;
                money.setText("￥"+account_money);

            }

        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_profile");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_account://我的资金账户
                Intent mIntent=new Intent(this,RoyaltyActivity.class);
                startActivity(mIntent);
                break;
            case R.id.btn_pay://充值
                Intent pIntent=new Intent(this,RechargeActivity.class);
                startActivity(pIntent);
                break;
            case R.id.btn_advance://预支
                if (usKade==1){
                    Intent aIntent=new Intent(this,BankCardActivity.class);
                    startActivityForResult(aIntent,0);
                }else{
                    Intent aIntent=new Intent(this,AdvanceActivity.class);
                    aIntent.putExtra("balance",account_money);
                    startActivity(aIntent);
                }
                break;
            case R.id.btn_bank://银行卡
                Intent bIntent=new Intent(this,BankCardActivity.class);
                startActivityForResult(bIntent,0);
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both BankCardActivity launches use request code 0, so only resultCode is checked. Once
        // usKade is 2 it is never read again from a result. From 1, a result carrying usKade 2
        // makes the next advance tap open AdvanceActivity, and a result without the extra leaves
        // it at 1.
        if (resultCode==RESULT_OK){
            if (usKade!=2){
                usKade = data.getIntExtra("usKade", 1);
            }

            Log.e("bbbbbbbbbbbbbbbbb", "----onActivityResult usKade:"+ usKade);
        }
    }
}
