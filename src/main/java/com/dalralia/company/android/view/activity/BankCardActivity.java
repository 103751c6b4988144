/*
 * Shows the user's bound bank card or a form for binding one. On create it reads clientType to
 * pick buyer or seller endpoints and asks the server for the bound card. If the reply carries a
 * dataCollection object, the card view replaces the form. Binding posts the three trimmed fields
 * and on success shows the typed values directly, with no second lookup. Each time a card is
 * shown, the screen result becomes RESULT_OK with usKade=2.
 */
package com.dalralia.company.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 银行卡：显示已绑定的卡，或填写并绑定一张卡；有卡时返回usKade=2
 */
public class BankCardActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private LinearLayout view_card, view_bind;
    private TextView bank_name, card_no, real_name;
    private EditText edit_bank_name, edit_card_no, edit_real_name;
    private Button btn_bind;
    /**
     * Set at the start of initData, before the network check, so bindBank has it even when the
     * first lookup was skipped offline.
     */
    private boolean isBuyer;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_bank_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        title.setText(R.string.screen_bank_title);
        view_card = (LinearLayout) findViewById(R.id.view_card);
        view_bind = (LinearLayout) findViewById(R.id.view_bind);
        bank_name = (TextView) findViewById(R.id.bank_name);
        card_no = (TextView) findViewById(R.id.card_no);
        real_name = (TextView) findViewById(R.id.real_name);
        edit_bank_name = (EditText) findViewById(R.id.edit_bank_name);
        edit_card_no = (EditText) findViewById(R.id.edit_card_no);
        edit_real_name = (EditText) findViewById(R.id.edit_real_name);
        btn_bind = (Button) findViewById(R.id.btn_bind);
    }

    private void setListeners() {
        btn_bind.setOnClickListener(this);
    }

    private void initData() {
        isBuyer = ("" + SharedPreferencesUtils.get(this, "clientType", "")).equals("b");
        // Offline, the lookup is skipped and the bind form stays visible; nothing retries it
        // later.
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(this).httpHeadToJson(this));
        params.put(isBuyer ? "buyerId" : "sellerId", (int) SharedPreferencesUtils.get(this, "userId", -1));
        Constants constants = new Constants();
        HttpUtil.post(isBuyer ? constants.findBuyerBank : constants.findSellerBank, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "findBindBank onSuccess--jsonObject:" + jsonObject);
                // No progress dialog is shown for the lookup, so null is passed in its place.
                if (Tools.jsonResult(BankCardActivity.this, jsonObject, null)) {
                    return;
                }
                JSONObject card = jsonObject.optJSONObject("dataCollection");
                // With no dataCollection object there is no card, and the bind form stays in
                // place.
                if (card != null) {
                    // optString returns an empty string for missing keys, which showCard can still
                    // cut to a tail.
                    showCard(card.optString("bankName"), card.optString("cardNo"), card.optString("realName"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "findBindBank onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(BankCardActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                bindBank();
                break;
        }
    }

    private void bindBank() {
        // Prefixing "" turns the Editable into a String; trimming makes text of only spaces count
        // as empty below.
        final String bankName = ("" + edit_bank_name.getText()).trim();
        final String cardNo = ("" + edit_card_no.getText()).trim();
        final String realName = ("" + edit_real_name.getText()).trim();
        if (Tools.isEmpty(bankName) || Tools.isEmpty(cardNo) || Tools.isEmpty(realName)) {
            MyToast.makeTextAnim(this, R.string.screen_bank_empty, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        // Created only after the checks pass, and dismissed in onFinish on both success and
        // failure.
        final ProgressDialog progressDialog = DialogTool.createProgressDialog(this, R.string.submit);
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(this).httpHeadToJson(this));
        // Sent under buyerId or sellerId to match the endpoint chosen below.
        params.put(isBuyer ? "buyerId" : "sellerId", (int) SharedPreferencesUtils.get(this, "userId", -1));
        params.put("bankName", bankName);
        params.put("cardNo", cardNo);
        params.put("realName", realName);
        Constants constants = new Constants();
        HttpUtil.post(isBuyer ? constants.buyerBindBank : constants.sellerBindBank, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "bindBank onSuccess--jsonObject:" + jsonObject);
                if (Tools.jsonResult(BankCardActivity.this, jsonObject, progressDialog)) {
                    return;
                }
                MyToast.makeTextAnim(BankCardActivity.this, R.string.screen_bind_succ, Toast.LENGTH_SHORT, R.style.PopToast).show();
                // Uses the final locals captured above, so the card shows exactly what was
                // submitted.
                showCard(bankName, cardNo, realName);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "bindBank onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(BankCardActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 显示已绑定的卡（卡号只显示尾号），并告诉钱包页已有卡
     */
    private void showCard(String bankName, String cardNo, String realName) {
        // Hides the form and shows the card view; no path here switches back to the form.
        view_bind.setVisibility(View.GONE);
        view_card.setVisibility(View.VISIBLE);
        bank_name.setText(bankName);
        // Shows only the last four characters, so "6222001234" gives "1234"; Math.max keeps
        // shorter numbers, including empty ones, whole rather than failing.
        card_no.setText(getString(R.string.screen_card_tail, cardNo.substring(Math.max(0, cardNo.length() - 4))));
        real_name.setText(realName);
        Intent data = new Intent();
        data.putExtra("usKade", 2);
        // Only records the result; the caller receives it when this screen finishes.
        setResult(RESULT_OK, data);
    }
}
