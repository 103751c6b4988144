/*
 * Lists the logged-in user's bills. initData posts the stored userId and clientType to the
 * bill-list address. On success JsonUtil parses the dataCollection string into Balance objects,
 * and BillAdapter shows them with one row per bill giving its type, time and money.
 */
package com.dalralia.company.android.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.Balance;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资金账户：账单列表
 */
public class RoyaltyActivity extends BaseAppCompatActivity {
    private ListView bill_list;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_royalty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        title.setText(R.string.screen_royalty_title);
        bill_list = (ListView) findViewById(R.id.bill_list);
        // The empty view shows while the list has no adapter or no rows. A failed, skipped or
        // empty load therefore leaves the no-bill message in place.
        bill_list.setEmptyView(findViewById(R.id.view_no_bill));
    }

    private void initData() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(this).httpHeadToJson(this));
        params.put("userId", (int) SharedPreferencesUtils.get(this, "userId", -1));
        // Appending "" turns the stored clientType into a String, whatever type the preferences
        // return.
        params.put("clientType", SharedPreferencesUtils.get(this, "clientType", "") + "");
        HttpUtil.post(new Constants().getBillList, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "getBillList onSuccess--jsonObject:" + jsonObject);
                // When Tools.jsonResult returns true the handler stops. It is passed null because
                // this screen shows no progress dialog.
                if (Tools.jsonResult(RoyaltyActivity.this, jsonObject, null)) {
                    return;
                }
                try {
                    List<Balance> balances = new JsonUtil(RoyaltyActivity.this).jsonToBalances(jsonObject.getString("dataCollection"));
                    // A null result sets no adapter, and a JSONException is caught and ignored. In
                    // both cases the empty view stays.
                    if (balances != null) {
                        bill_list.setAdapter(new BillAdapter(balances));
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "getBillList onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(RoyaltyActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }
        });
    }

    /**
     * 账单行：类型、时间、金额
     */
    private class BillAdapter extends ArrayAdapter<Balance> {
        BillAdapter(List<Balance> balances) {
            // Resource id 0 is never inflated, because ArrayAdapter only uses it in its own
            // getView, which is overridden below.
            super(RoyaltyActivity.this, 0, balances);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the ListView offers no recycled one.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_screen_bill, parent, false);
            }
            // All three fields are set on every call because a recycled row still holds the
            // previous bill's text. Money gets a yuan sign in front, so a value of 12.5 shows as
            // ￥12.5.
            Balance balance = getItem(position);
            ((TextView) convertView.findViewById(R.id.bill_type)).setText(balance.getBillType());
            ((TextView) convertView.findViewById(R.id.bill_time)).setText(balance.getCreateTime());
            ((TextView) convertView.findViewById(R.id.bill_money)).setText("￥" + balance.getMoney());
            return convertView;
        }
    }
}
