/*
 * Lets the user choose a price with a seek bar in steps of 100 starting at 100, then continue to
 * MeetListActivity with that price and an area code. A TextView added to TextMoveLayout shows the
 * price and is shifted by stepWidth per step. The area code comes from the intent or, when that is
 * empty, from a single AMap location fix; either way getStepSellerCount then fetches one count per
 * price step into priceCount, which the seek bar listener shows for the current position.
 * onDestroy releases the location client.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;
import com.dalralia.company.android.widget.TextMoveLayout;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPriceActivity extends BaseAppCompatActivity implements View.OnClickListener, AMapLocationListener {
    private AppCompatSeekBar seekBar;
    private Button btn_next;
    private LinearLayout btn_cancle;
    private TextMoveLayout textMoveLayout;
    private ViewGroup.LayoutParams layoutParams;
    private TextView price_text, text_countByPrice;
    /**
     * Horizontal pixels the price label moves per seek bar step, computed once in initData.
     */
    int stepWidth;
    private AMapLocationClient locationClient = null;
    /**
     * Area code sent as currentCityCode and passed on to MeetListActivity; when it comes from
     * location it is cut to at most four characters.
     */
    private String nowAdCode;
    /**
     * Count per seek bar position as returned by the server; null until a request succeeds with a
     * non-empty array.
     */
    private int[] priceCount;
    private FrameLayout view_price;
    private int currPrice;


    private AMapLocationClientOption locationOption = null;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_edit_price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        btn_cancle = (LinearLayout) findViewById(R.id.btn_cancle);
        btn_next = (Button) findViewById(R.id.btn_next);
        text_countByPrice = (TextView) findViewById(R.id.text_countByPrice);
        view_price = (FrameLayout) findViewById(R.id.view_price);

    }

    private void setListeners() {
        btn_cancle.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private void initData() {
        price_text = new TextView(EditPriceActivity.this);
        price_text.setTextColor(getResources().getColor(R.color.pink));
        price_text.setTextSize(18);
        // Height is fixed at 40 dp converted to pixels; the width follows the text.
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dip2px(40));
        textMoveLayout = (TextMoveLayout) findViewById(R.id.textLayout);
        textMoveLayout.addView(price_text, layoutParams);

        // horizontal step of the price label per seek bar step
        stepWidth = (MyApplication.screenWidth- 50 - Tools.dip2px(30))/ 29;
        // Starts at the price for progress 0, placed one step in, matching onProgressChanged for
        // progress 0. With screenWidth 1080 and 30 dp at 90 px, stepWidth above is (1080 - 50 -
        // 90) / 29 = 32 after integer division.
        price_text.setText(100 + "");
        price_text.layout(stepWidth,0,MyApplication.screenWidth,80);

        nowAdCode = getIntent().getStringExtra("nowAdCode");
        // Without a code from the intent, a one-shot location fix supplies it and
        // getStepSellerCount runs from onLocationChanged; otherwise counts are fetched at once.
        if(Tools.isEmpty(nowAdCode)) startLocation();
        else getStepSellerCount();
    }
    private void startLocation() {

        // Offline, no location is requested, so nowAdCode stays empty and no counts are loaded.
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(EditPriceActivity.this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        // One fix only; the client is still stopped in onLocationChanged after a successful fix
        // and destroyed in onDestroy.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // 定位成功回调信息，设置相关消息
            if (amapLocation.getErrorCode() == 0) {
                nowAdCode = amapLocation.getAdCode();
                // A null area code skips the count request, but the client is still stopped below.
                if (nowAdCode != null) {
                    // Keeps the first four characters. A shorter code is kept whole.
                    nowAdCode = nowAdCode.substring(0, Math.min(4, nowAdCode.length()));
                    getStepSellerCount();
                }
                Log.e("eeeeeeeeeeeeeeee", "nowAdCode:" + nowAdCode);
                locationClient.stopLocation();
            } else {
                // 显示错误信息ErrCode 是错误码，errInfo是错误信息，详见错误码表。
                MyToast.makeTextAnim(EditPriceActivity.this, R.string.lbs_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
                Log.e("eeeeeeeeeeeeeeee", "getErrorCode:" + amapLocation.getErrorInfo());
            }
        } else {
            MyToast.makeTextAnim(EditPriceActivity.this, R.string.lbs_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
        }

    }
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 gives 100 and progress 5 gives 600; the same value is written into the
            // label, which btn_next later parses back.
            currPrice = progress *100 +100;
            price_text.setText(progress *100+100 + "");
            // Progress 0 and progress 1 both place the label at x = stepWidth.
            if(progress == 0)
                price_text.layout(stepWidth,0,MyApplication.screenWidth,80);
            else
            price_text.layout(stepWidth*progress,0,MyApplication.screenWidth,80);

            // Counts are indexed by progress, so the server array is expected to hold one entry
            // per seek bar position; before it arrives the count text is left as it is.
            if(priceCount != null && priceCount.length != 0)
                text_countByPrice.setText(priceCount[progress]+"");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.btn_next:
                Intent intent = new Intent(this,MeetListActivity.class);
                // The price is read back from the label text, not from currPrice.
                intent.putExtra("price", Integer.parseInt(price_text.getText()+""));
                intent.putExtra("nowAdCode",nowAdCode);
                startActivity(intent);
                // Closes this screen so going back from the list does not return here.
                finish();
                break;
        }
    }

    private void getStepSellerCount() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(EditPriceActivity.this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        RequestParams params = new RequestParams();
        // The stored sex defaults to 2; a stored 1 is sent as 2 and any other value as 1.
        int sex = (Integer) SharedPreferencesUtils.get(EditPriceActivity.this, "sex", 2);

        String head = new JsonUtil(EditPriceActivity.this).httpHeadToJson(EditPriceActivity.this);
        params.put("head", head);
        params.put("currentCityCode", nowAdCode);
        params.put("sex", sex == 1 ? 2 : 1);
        HttpUtil.post(new Constants().getStepSellerCount, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "getStepSellerCount onSuccess--jsonObject:" + jsonObject);
                // null is passed as the dialog argument because this request opens no progress
                // dialog.
                if (!Tools.jsonResult(EditPriceActivity.this, jsonObject, null)) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("dataCollection");
                        // An empty array returns early, leaving priceCount as it was; a missing
                        // key makes getJSONArray throw, which the catch below swallows.
                        if (jsonArray == null || jsonArray.length() == 0) return;
                        priceCount = new int[jsonArray.length()];
                        for (int k = 0; k < jsonArray.length(); k++) {
                            priceCount[k] = jsonArray.getInt(k);
                        }
                        // Shows the count for wherever the seek bar already is, since the user may
                        // have moved it before the response arrived.
                        text_countByPrice.setText(priceCount[seekBar.getProgress()]+"");
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "getStepSellerCount onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(EditPriceActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationClient is only created when startLocation got past its network check, so screens
        // opened with a code skip this release.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

}
