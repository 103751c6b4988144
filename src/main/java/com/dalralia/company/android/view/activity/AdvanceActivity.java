/*
 * Withdraws a whole-number amount, no larger than the balance passed in the "balance" extra. The
 * stored clientType picks the buyer or seller withdraw endpoint and the matching id key. On
 * success it broadcasts "action_profile" with the negated amount and closes. A failure only shows
 * a toast and leaves the screen open.
 */
package com.dalralia.company.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 预支（提现）：金额不超过余额，成功后广播扣除的金额
 */
public class AdvanceActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private TextView balance_text;
    private EditText edit_money;
    private Button btn_advance;
    /**
     * Comes from the intent and defaults to 0.00, so without the extra every positive amount is
     * refused as over the balance.
     */
    private double balance;
    /**
     * Kept as a field so the success callback in advance can still read the amount that was sent.
     */
    private int money;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_advance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        title.setText(R.string.screen_advance_title);
        balance_text = (TextView) findViewById(R.id.balance_text);
        edit_money = (EditText) findViewById(R.id.edit_money);
        btn_advance = (Button) findViewById(R.id.btn_advance);
    }

    private void setListeners() {
        btn_advance.setOnClickListener(this);
    }

    private void initData() {
        balance = getIntent().getDoubleExtra("balance", 0.00);
        balance_text.setText(getString(R.string.screen_advance_balance, "" + balance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_advance:
                String text = "" + edit_money.getText();
                // Parsed as an int, so amounts are whole units; empty text becomes 0, which the
                // next check rejects.
                money = Tools.isEmpty(text) ? 0 : Integer.parseInt(text);
                if (money <= 0) {
                    MyToast.makeTextAnim(this, R.string.screen_advance_error, Toast.LENGTH_SHORT, R.style.PopToast).show();
                } else if (money > balance) {
                    MyToast.makeTextAnim(this, R.string.screen_advance_over, Toast.LENGTH_SHORT, R.style.PopToast).show();
                } else {
                    advance();
                }
                break;
        }
    }

    private void advance() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool.createProgressDialog(this, R.string.submit);
        // Only the value "b" counts as a buyer; any other value, including a missing one, uses the
        // seller key and endpoint.
        boolean isBuyer = ("" + SharedPreferencesUtils.get(this, "clientType", "")).equals("b");
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(this).httpHeadToJson(this));
        params.put(isBuyer ? "buyerId" : "sellerId", (int) SharedPreferencesUtils.get(this, "userId", -1));
        params.put("price", money);
        Constants constants = new Constants();
        HttpUtil.post(isBuyer ? constants.withdrawBuyer : constants.withdrawSeller, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "withdraw onSuccess--jsonObject:" + jsonObject);
                // When Tools.jsonResult returns true the response has already been dealt with, so
                // no success toast or broadcast is sent.
                if (Tools.jsonResult(AdvanceActivity.this, jsonObject, progressDialog)) {
                    return;
                }
                MyToast.makeTextAnim(AdvanceActivity.this, R.string.screen_advance_succ, Toast.LENGTH_SHORT, R.style.PopToast).show();
                Intent mIntent = new Intent("action_profile");
                // Sent as a negative amount: withdrawing 50 puts -50 in "money".
                mIntent.putExtra("money", -money);
                sendBroadcast(mIntent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "withdraw onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(AdvanceActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFinish() {
                // Runs after either onSuccess or onFailure, so the dialog is closed on both paths.
                progressDialog.dismiss();
            }
        });
    }
}
