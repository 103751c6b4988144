/*
 * Collects a whole-number recharge amount, asks the server for a payment order, and runs the
 * returned order string through the payment SDK's PayTask. The next button is enabled only while
 * the amount field has text; onClick parses the field into money, rejects 0 and calls regcharge.
 * The order string is paid on a background thread, and the raw result is posted to handler, which
 * reads its status code on the main thread. On success it broadcasts "action_profile" so
 * ProfileActivity reloads, then finishes both WalletActivity.instance and itself.
 */
package com.dalralia.company.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.util.PayResult;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Button btn_next;

    private EditText edit_money;
    /**
     * Amount last parsed in onClick; regcharge reads it for the price and the key, and the success
     * broadcast sends it as an extra.
     */
    private int money;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_regcharge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        title.setText(R.string.regcharge);
        btn_next = (Button) findViewById(R.id.btn_next);
        edit_money = (EditText) findViewById(R.id.edit_money);
    }

    private void setListeners() {
        btn_next.setOnClickListener(this);
        edit_money.addTextChangedListener(nameWatcher);
    }

    private void initData() {

    }


    private void regcharge() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(RechargeActivity.this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
        } else {
            // The dialog is dismissed in onFinish, which runs after either the success or the
            // failure callback.
            final ProgressDialog progressDialog = DialogTool.createProgressDialog(this, "loading....");
            RequestParams params = new RequestParams();
            String head = new JsonUtil(this).httpHeadToJson(RechargeActivity.this);
            // Falls back to "" for the city code and -1 for the user id when nothing is stored.
            String adCode = "" + SharedPreferencesUtils.get(RechargeActivity.this, "adCode", "");
            int userID = (int) SharedPreferencesUtils.get(RechargeActivity.this, "userId", -1);

            params.put("head", head);
            params.put("buyerRegCityCode", adCode);
            params.put("buyerId", userID);
            params.put("price", money);
            // The key is the MD5 of city code, user id, amount and a fixed suffix in that order;
            // for example "100000", 42 and 50 give "1000004250payrecharge".
            String signSource = adCode + userID + money + "payrecharge";
            String key = Tools.md5(signSource);
            params.put("key", key);
            HttpUtil.post(new Constants().zfbrecharge, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    Log.e("eeeeeeeeeeee", "zfbrecharge onSuccess--jsonObject:" + jsonObject);
                    if (!Tools.jsonResult(RechargeActivity.this, jsonObject, progressDialog)) {
                        try {
                            final String dataCollection = jsonObject.getString("dataCollection");
                            // A null, empty or literal "null" order string starts no payment and
                            // shows no message.
                            if(dataCollection!=null&&!dataCollection.equals("null")&&dataCollection.length()!=0){
                                // PayTask.pay blocks until payment finishes, so it runs off the
                                // main thread, and its result goes back through handler because
                                // views may only be touched on the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(RechargeActivity.this);
                                        String result = alipay.pay(dataCollection, true);
                                        Log.e("eeeeeeeeeeee", "payRequest result:" + result);
                                        handler.obtainMessage(0, result).sendToTarget();
                                    }
                                }).start();
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    Log.e("eeeeeeeeeeee", "zfbrecharge onFailure--throwable:" + throwable);
                    MyToast.makeTextAnim(RechargeActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The Editable is concatenated with "" to get a String, which is then parsed as a
                // whole number of currency units.
                money = Integer.parseInt("" + edit_money.getText());
                // A zero amount shows regcharge_error and sends no request.
                if (money == 0) {
                    MyToast.makeTextAnim(RechargeActivity.this, R.string.regcharge_error, Toast.LENGTH_SHORT, R.style.PopToast).show();
                    return;
                } else {
                    regcharge();
                }
                break;
        }
    }

    TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String money = "" + edit_money.getText();
            // s and the field text hold the same content here, so either being empty disables the
            // button.
            if (s.length() == 0 || money.length() == 0) {
                btn_next.setEnabled(false);
            } else {
                btn_next.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent mIntent;
            switch (msg.what) {
                case 0:
                    // Wraps the raw string returned by PayTask.pay; only its status code decides
                    // which branch runs.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MyToast.makeTextAnim(RechargeActivity.this, R.string.pay_succ, Toast.LENGTH_SHORT, R.style.PopToast).show();

                        // ProfileActivity's receiver checks only the action, so it reloads its
                        // data and ignores the money extra.
                        mIntent = new Intent("action_profile");
                        mIntent.putExtra("money", money);
                        sendBroadcast(mIntent);
                        // Closes the wallet screen as well, so the user returns past both screens.
                        WalletActivity.instance.finish();
                        finish();
                    } else {
                        // "8000"代表还在等待支付结果确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            MyToast.makeTextAnim(RechargeActivity.this, R.string.pay_loading, Toast.LENGTH_SHORT, R.style.PopToast).show();
                        } else {
                            // 其他值判断为支付失败
                            MyToast.makeTextAnim(RechargeActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();

                        }
                    }
                    break;
            }

        }
    };
}
