/*
 * Finds nearby people who are willing to meet and lists them. On creation it reads an asking price
 * and an area code from the starting intent, shows a rotating radar overlay and asks the location
 * client for a single fix. A successful fix stores the coordinates and a shortened area code, then
 * posts a match request with them after three seconds. The response hides the radar and either
 * fills the list or shows the empty view. The closeMatching flag is set whenever the radar is
 * hidden, so a response that arrives after the user closes the overlay is dropped.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.Match;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.view.adapter.MeetAdapter;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约见列表
 */
public class MeetListActivity extends BaseAppCompatActivity implements View.OnClickListener, AMapLocationListener {

    private TextView meet_count;
    private RecyclerView recyclerView;
    /**
     * Asking price from the "price" extra, or -1 when the intent has none. It is sent unchanged as
     * the request's price.
     */
    private int price;
    /**
     * Area code sent as currentCityCode. It starts as the intent's value and is replaced by the
     * located code, cut to four characters, once a fix arrives.
     */
    private String nowAdCode;
    private RelativeLayout view_matching;
    private SimpleDraweeView user_icon;
    private ImageView radar, close;
    private Animation radarAnim, showAnima, hideAnima;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Both stay 0.0 until the first successful fix, which comes before the delayed match request
     * is posted.
     */
    private double longitude, latitude;
    private Button btn_set_price;
    private List<Match> matches;
    /**
     * True once the radar overlay has been hidden, and false again when it is shown. The response
     * handler checks it to ignore a result that arrives after the overlay was closed.
     */
    private boolean closeMatching = false;
    private LinearLayout view_no_result;
    private MeetAdapter meetAdapter;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_meet_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and animations must exist before initData, because startLocation at its end shows
        // the radar overlay.
        initViews();
        setListeners();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        title.setText(R.string.meet_list);
        meet_count = (TextView) findViewById(R.id.meet_count);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        view_matching = (RelativeLayout) findViewById(R.id.view_matching);
        user_icon = (SimpleDraweeView) findViewById(R.id.user_icon);
        close = (ImageView) findViewById(R.id.close);
        radar = (ImageView) findViewById(R.id.radar);
        view_no_result = (LinearLayout) findViewById(R.id.view_no_result);
        btn_set_price = (Button) findViewById(R.id.btn_set_price);

        showAnima = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        hideAnima = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        radarAnim = AnimationUtils.loadAnimation(this, R.anim.radar_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // Makes the radar animation run at a constant rate.
        radarAnim.setInterpolator(lin);
    }


    /**
     * 设置各种事件监听
     */
    private void setListeners() {
        recyclerView.addOnScrollListener(scrollListener);
        close.setOnClickListener(this);
        btn_set_price.setOnClickListener(this);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // -1 marks a missing price. Nothing here rejects it, so it is posted as it is.
        price = getIntent().getIntExtra("price", -1);
        nowAdCode = getIntent().getStringExtra("nowAdCode");
        startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Hiding the radar first sets closeMatching, so a request already in flight is
                // ignored when it answers. Stopping the client ends a fix that has not arrived
                // yet.
                closeAnimRun();
                if (locationClient != null) {
                    locationClient.stopLocation();
                }
                finish();
                break;
            case R.id.btn_set_price:
                // This screen is finished once the price editor starts, so it is not left on the
                // back stack.
                Intent intent = new Intent(this, EditPriceActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }


    /**
     * 默认头像资源
     */
    private int[] icons = {R.mipmap.icon1, R.mipmap.icon2, R.mipmap.icon3, R.mipmap.icon4, R.mipmap.icon5,
            R.mipmap.icon6, R.mipmap.icon7, R.mipmap.icon8, R.mipmap.icon9, R.mipmap.icon10, R.mipmap.icon11, R.mipmap.icon12,};

    /**
     * 匹配
     */
    private void matching() {
        // Without a connection no request is sent and the radar is hidden at once, which leaves
        // the list empty.
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            closeAnimRun();
            return;
        }
        RequestParams params = new RequestParams();
        // Missing preferences fall back to userId -1 and sex 2.
        int userId = (int) SharedPreferencesUtils.get(MeetListActivity.this, "userId", -1);
        int sex = (int) SharedPreferencesUtils.get(MeetListActivity.this, "sex", 2);
        String head = new JsonUtil(MeetListActivity.this).httpHeadToJson(MeetListActivity.this);


        params.put("head", head);
        params.put("buyerId", userId);
        params.put("currentCityCode", nowAdCode);
        params.put("price", price);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // Distance is fixed at 50. The coordinates above come from the last fix, or are 0.0 if
        // none arrived.
        params.put("distance", 50);
        // Asks for the opposite sex to the user's. A stored 1 asks for 2, and any other value,
        // including the default 2, asks for 1.
        params.put("sex", sex == 1 ? 2 : 1);

        Log.e("eeeeeeeeeeee","matching price:"+price );
        // Every callback that handles a result hides the radar before it returns, on each path.
        HttpUtil.post(new Constants().matching, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "matching onSuccess--jsonObject:" + jsonObject);
                Log.e("eeeeeeeeeeee", "matching closeMatching:" + closeMatching);
                // A true result from Tools.jsonResult, or an already closed overlay, ends handling
                // with only the radar hidden. This check must come before the closeAnimRun below,
                // because that call sets closeMatching and would make the check always true.
                if (Tools.jsonResult(MeetListActivity.this, jsonObject, null) || closeMatching) {
                    closeAnimRun();
                    return;
                }
                try {
                    closeAnimRun();
                    String dataCollection = jsonObject.getString("dataCollection");
                    // An empty dataCollection shows the no-result view and leaves the list without
                    // an adapter.
                    if (Tools.isEmpty(dataCollection)){
                        view_no_result.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Each successful response builds a fresh adapter over the parsed list. The
                    // count text and its show animation only run when at least one match was
                    // parsed.
                    matches = new JsonUtil(MeetListActivity.this).jsonToMatchs(dataCollection);
                    if (matches != null && matches.size() > 0) {
                        meetAdapter = new MeetAdapter(MeetListActivity.this, matches);
                        recyclerView.setAdapter(meetAdapter);
                        meet_count.setText("有" + matches.size() + "个美女愿意和你见面");
                        meet_count.setVisibility(View.VISIBLE);
                        meet_count.startAnimation(showAnima);
                        meetAdapter.setOnItemClickListener(new MeetAdapter.OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(MeetListActivity.this, DetailActivity.class);
                                // Reads the matches field at click time and passes the chosen
                                // Match to DetailActivity under the "match" key.
                                intent.putExtra("match", matches.get(position));
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Logs the cause, shows the load-failure toast and hides the radar.
                Log.e("eeeeeeeeeeee", "matching onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(MeetListActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
                closeAnimRun();
            }

            // Forwards to the string variant above. The concatenation turns a missing body into
            // the text "null".
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // no answer, or a JSON error body
                onFailure(statusCode, headers, "" + errorResponse, throwable);
            }

            @Override
            public void onFinish() {
            }

        });


    }


    /**
     * 开始定位
     */
    private void startLocation() {
        // Without a connection the radar is never shown, and no fix or match request follows.
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        // The overlay is shown before the client starts, so it stays visible while waiting for the
        // fix and through the three-second delay.
        startAnimRun();
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);   //设置定位监听
        // One-shot mode delivers a single fix to onLocationChanged.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);   //设置定位参数
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An error code of 0 marks a usable fix. Anything else, or a null location, shows a toast
        // and hides the radar, and no request is made.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            longitude = amapLocation.getLongitude(); // 获取经度
            latitude = amapLocation.getLatitude(); //获取纬度
            Log.e("eeeeeeeeeeeeeeee", "longitude:" + longitude + "--latitude:" + latitude);

            // This replaces the intent's code even when the fix has no area code; in that case
            // null is sent as currentCityCode.
            nowAdCode = amapLocation.getAdCode();
            if (nowAdCode != null) {
                // Keeps the first four characters, so an adcode "110105" becomes "1101". A shorter
                // code is kept whole.
                nowAdCode = nowAdCode.substring(0, Math.min(4, nowAdCode.length()));
            }
            Log.e("eeeeeeeeeeeeeeee", "nowAdCode:" + nowAdCode);
            // The match request waits 3000 ms. A close during that time does not stop the request
            // from going out, but closeMatching makes its answer be dropped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    matching();
                }
            }, 3000);
            locationClient.stopLocation();
        } else {
            //定位失败
            MyToast.makeTextAnim(this, R.string.lbs_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            //错误信息
            Log.e("eeeeeeeeeeeeeeee", "getErrorCode:" + (amapLocation != null ? amapLocation.getErrorInfo() : null));
            closeAnimRun();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client. The null check covers the case where the client was never
        // created because there was no network.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }


    /**
     * 启动雷达动画
     */
    public void startAnimRun() {
        // Acting only while the overlay is hidden keeps a second call from restarting the
        // animation or resetting closeMatching during a request.
        if (view_matching.getVisibility() == View.GONE) {
            closeMatching = false;
            view_matching.setVisibility(View.VISIBLE);
            radar.startAnimation(radarAnim);
            // A stored userPortrait is an integer from 0 to 11 that indexes icons. Without one the
            // placeholder stays as it is.
            String headURL = (SharedPreferencesUtils.get(MeetListActivity.this, "userPortrait", "")) + "";
            GenericDraweeHierarchy hierarchy = user_icon.getHierarchy();
            if (!Tools.isEmpty(headURL))
                hierarchy.setPlaceholderImage(icons[Integer.parseInt(headURL)]);
        }
    }

    /**
     * 关闭动画
     */
    public void closeAnimRun() {
        // Acting only while the overlay is visible makes repeated calls harmless. Setting
        // closeMatching here makes any pending match response be discarded.
        if (view_matching.getVisibility() == View.VISIBLE) {
            closeMatching = true;
            view_matching.setVisibility(View.GONE);
            radar.clearAnimation();
        }
    }


    /**
     * RecyclerView滚动监听
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int dis = Math.abs(dy);
            // A positive dy means the content moves up, and a step of more than 5 pixels hides the
            // count. For example, dy 8 hides it, dy 3 does nothing and dy -6 shows it again. The
            // visibility checks stop the animation from restarting on every scroll event.
            if (dy > 0) {
                if (dis > 5 && meet_count.getVisibility() == View.VISIBLE) {
                    meet_count.setVisibility(View.GONE);
                    meet_count.startAnimation(hideAnima);
                }
            } else { // 向上滚动
                if (dis > 5 && meet_count.getVisibility() == View.GONE) {
                    meet_count.setVisibility(View.VISIBLE);
                    meet_count.startAnimation(showAnima);
                }
            }
        }
    };
}
