/*
 * Shows a three-column grid of portrait icons and serves two flows, chosen by the boolean extra
 * "isEditIcon". In the registration flow, initData copies sex, userType, userName, city and adCode
 * from the incoming intent into fields. A tap then forwards them, with the tapped grid position as
 * "iconID", to RegSixthActivity. In the edit flow a tap calls uploadImage instead, which posts the
 * position as the user's new portrait, saves it locally, broadcasts "action_profile" and closes
 * the screen. The title view and netWork helper used here are inherited from
 * BaseAppCompatActivity.
 */
package com.dalralia.company.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
import com.dalralia.company.android.view.adapter.IconGirdAdapter;
import com.dalralia.company.android.widget.MyToast;
import com.dalralia.company.android.widget.SpacesItemDecoration;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class RegFifthActivity extends BaseAppCompatActivity {
    private RecyclerView recyclerView;
    private int sex;
    private String userType;
    private String userName;
    private String city;
    private String adCode;
    /**
     * Grid position of the last tapped icon, used directly as the icon identifier: tapping the
     * fourth cell gives 3.
     */
    private int iconID;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_reg_fifth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // With three columns, position 4 sits in the second row, second column, counting rows and
        // columns from zero as row 1, column 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(11));
        //去除滑动边缘效果
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void setListeners() {

    }

    private void initData() {
        // Declared final so the click listener below can read it. A missing extra gives false,
        // which selects the registration flow.
        final boolean isEditIcon = getIntent().getBooleanExtra("isEditIcon",false);
        if(isEditIcon){
            title.setText(R.string.edit_icon);
        }else{
            title.setText(R.string.reg_fifth_title);
            // These extras are read only in the registration branch, so in the edit flow the
            // fields keep their Java defaults (sex 0, strings null). When an extra is missing
            // here, sex falls back to 1.
            sex = getIntent().getIntExtra("sex",1);
            userType = getIntent().getStringExtra("userType");
            userName = getIntent().getStringExtra("userName");
            city = getIntent().getStringExtra("city");
            adCode = getIntent().getStringExtra("adCode");
        }
        IconGirdAdapter iconGirdAdapter = new IconGirdAdapter(this,null);
        recyclerView.setAdapter(iconGirdAdapter);
        iconGirdAdapter.setOnItemClickListener(new IconGirdAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored before branching, so the field always holds the latest tap in either
                // flow.
                iconID = position;
                if(isEditIcon){
                    // The edit flow needs none of the registration fields, only the position.
                    uploadImage(position);
                }else{
                    Intent intent = new Intent(RegFifthActivity.this, RegSixthActivity.class);
                    intent.putExtra("sex",sex);
                    intent.putExtra("userType",userType);
                    intent.putExtra("userName",userName);
                    intent.putExtra("iconID",iconID);
                    intent.putExtra("city",city);
                    intent.putExtra("adCode",adCode);
                    startActivity(intent);
                }

            }
        });

    }
    /**
     * Returns early with a toast when there is no network, before any dialog is created. Otherwise
     * it opens a progress dialog, posts the head JSON, user id and position, and closes the dialog
     * in onFinish.
     */
    private void uploadImage(final int position){
        if(!netWork.isNetworkConnected()){
            MyToast.makeTextAnim(RegFifthActivity.this, R.string.no_network, Toast.LENGTH_SHORT,R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool.createProgressDialog(this, R.string.uploading);
        RequestParams params = new RequestParams();
        JsonUtil jsonUtil = new JsonUtil(this);
        String head = jsonUtil.httpHeadToJson(this);
        params.put("head",head);
        // Falls back to -1 when no "userId" is stored, and then -1 is sent as buyerId. The cast
        // requires the stored value to be an Integer.
        int userId = (int) SharedPreferencesUtils.get(RegFifthActivity.this,"userId",-1);
        params.put("buyerId",userId);
        // The position goes as a decimal string, so position 3 is sent as "3". On success the same
        // string is saved under "userPortrait".
        params.put("portrait",""+position);
        HttpUtil.post(new Constants().buyeruploadPortrait, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "uploadPortrait onSuccess--jsonObject:" + jsonObject);
                // A false result from Tools.jsonResult is the success path, and only then are the
                // local portrait and the broadcast updated. The progress dialog is passed to it as
                // well.
                if (!Tools.jsonResult(RegFifthActivity.this, jsonObject, progressDialog)) {
                    SharedPreferencesUtils.put(RegFifthActivity.this,"userPortrait",""+position);
                    // Sends a bare "action_profile" broadcast with no extras, then closes this
                    // screen.
                    Intent mIntent = new Intent("action_profile");
                    sendBroadcast(mIntent);
                    finish();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "uploadImg onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(RegFifthActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT,R.style.PopToast).show();
            }
            @Override
            public void onFinish() {
                // Runs after either onSuccess or onFailure, so the dialog is closed on both
                // outcomes.
                progressDialog.dismiss();
            }
        });
    }
}
