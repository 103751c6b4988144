/*
 * Seller detail screen: a RecyclerView of the seller's records, headed by avatar, name and rates.
 * With a "match" extra, the header and list come from it and the order button works. Without one,
 * the button is hidden and the seller is fetched by "sellerID" before initList runs. Records load
 * ten per page, and the next page loads when the list is scrolled to the bottom while hasMore is
 * set. Ordering posts seller and buyer details with an md5 key and opens ChatActivity on the new
 * order.
 */
package com.dalralia.company.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.LifeModel;
import com.dalralia.company.android.bean.Match;
import com.dalralia.company.android.bean.Order;
import com.dalralia.company.android.bean.SellerInfo;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.view.adapter.ListGirdAdapter;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家详情：卖家信息作为头部的性福记录列表；从匹配列表进入时可以约她（创建订单）
 */
public class DetailActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View headView;
    private SimpleDraweeView user_icon;
    private TextView nickname, price, rate;
    private Match match;
    private ListGirdAdapter adapter;
    private List<LifeModel> lifeModels;
    /**
     * Set only in initList and read by getLifeRecord and createOrder.
     */
    private int sellerId;
    /**
     * Number of pages loaded so far; each request asks for page + 1.
     */
    private int page;
    /**
     * Cleared when a request starts and set again only when a full page of 10 comes back, so
     * scrolling cannot start a second load while one is pending.
     */
    private boolean hasMore;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_detail;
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
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Inflated with recyclerView as parent only for layout params; the adapter places it as
        // the header.
        headView = LayoutInflater.from(this).inflate(R.layout.item_screen_detail_head, recyclerView, false);
        user_icon = (SimpleDraweeView) headView.findViewById(R.id.user_icon);
        nickname = (TextView) headView.findViewById(R.id.nickname);
        price = (TextView) headView.findViewById(R.id.price);
        rate = (TextView) headView.findViewById(R.id.rate);
    }

    private void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // 滑到底部时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && !view.canScrollVertically(1)) {
                    getLifeRecord();
                }
            }
        });
    }

    protected void initData() {
        Button btn_order = (Button) findViewById(R.id.btn_order);
        match = (Match) getIntent().getSerializableExtra("match");
        if (match != null) {
            // The button only works on this path, so createOrder always has match.
            btn_order.setOnClickListener(this);
            showSeller(match.getHeadImg(), match.getNickName(), match.getOrderPercent(), match.getPerfectPercent());
            // The price comes only from match, so it is shown only on this path.
            price.setText("￥" + match.getSellerPrice());
            price.setVisibility(View.VISIBLE);
            initList(match.getId(), match.getRegCityCode());
        } else {
            btn_order.setVisibility(View.GONE);
            // Uses -1 when the extra is missing.
            getSellerInfo(getIntent().getIntExtra("sellerID", -1));
        }
    }

    /**
     * 显示卖家的头像、昵称、接单率和好评率
     */
    protected void showSeller(String head, String name, int orderPercent, int perfectPercent) {
        title.setText(name);
        if (!Tools.isEmpty(head)) {
            user_icon.setImageURI(Uri.parse(Tools.Base64ToString(head)));
        }
        nickname.setText(name);
        // Integer division drops the remainder: 9650 shows as 96.
        rate.setText(getString(R.string.screen_rate, orderPercent / 100, perfectPercent / 100));
    }

    /**
     * 以卖家信息为头部建立列表，并加载第一页性福记录
     */
    protected void initList(int sellerId, String adCode) {
        this.sellerId = sellerId;
        // Resets paging so the first request asks for page 1 of this seller.
        page = 0;
        lifeModels = new ArrayList<>();
        adapter = new ListGirdAdapter(this, lifeModels, sellerId, adCode);
        adapter.setHeaderView(headView);
        recyclerView.setAdapter(adapter);
        getLifeRecord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order:
                createOrder();
                break;
        }
    }

    private void getSellerInfo(final int id) {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(this).httpHeadToJson(this));
        params.put("usSeller", id);
        HttpUtil.post(new Constants().getSerllerInfo, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "getSerllerInfo onSuccess--jsonObject:" + jsonObject);
                if (Tools.jsonResult(DetailActivity.this, jsonObject, null)) {
                    return;
                }
                try {
                    SellerInfo sellerInfo = new JsonUtil(DetailActivity.this).jsonToSellerInfo(jsonObject.getString("dataCollection"));
                    showSeller(sellerInfo.getUsHeadm(), sellerInfo.getUsName(), sellerInfo.getOrderPercent(), sellerInfo.getPerfectPercent());
                    // The list is built only after the info arrives, so getLifeRecord already has
                    // sellerId.
                    initList(id, sellerInfo.getCityCode());
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "getSerllerInfo onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(DetailActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }
        });
    }

    /**
     * 分页获取性福记录，每页10条
     */
    private void getLifeRecord() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        hasMore = false;
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(this).httpHeadToJson(this));
        params.put("usSeller", sellerId);
        // Pages are numbered from one on the server: with page 0 loaded, this asks for 1.
        params.put("page", page + 1);
        HttpUtil.post(new Constants().getLifeRecord, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "getLifeRecord onSuccess--jsonObject:" + jsonObject);
                if (Tools.jsonResult(DetailActivity.this, jsonObject, null)) {
                    return;
                }
                try {
                    List<LifeModel> models = new JsonUtil(DetailActivity.this).jsonToLifeModels(jsonObject.getString("dataCollection"));
                    // page moves on only for a non-null result; after an error or failure hasMore
                    // stays false, so scrolling requests nothing more.
                    if (models != null) {
                        page++;
                        // A full page of 10 suggests more may follow; 7 ends the paging.
                        hasMore = models.size() == 10;
                        // Appended to the same list the adapter was built with.
                        lifeModels.addAll(models);
                        adapter.updateList(lifeModels);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "getLifeRecord onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(DetailActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }
        });
    }

    /**
     * 创建订单，成功后进入聊天
     */
    private void createOrder() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool.createProgressDialog(this, "正在请求...");
        int money = match.getSellerPrice();
        String sellerName = match.getNickName();
        String sellerRegCityCode = match.getRegCityCode();
        int buyerId = (int) SharedPreferencesUtils.get(this, "userId", -1);
        String buyerName = SharedPreferencesUtils.get(this, "userName", "") + "";
        String buyerRegCityCode = SharedPreferencesUtils.get(this, "adCode", "") + "";
        RequestParams params = new RequestParams();
        params.put("head", new JsonUtil(this).httpHeadToJson(this));
        // Equals match.getId(), which initList stored.
        params.put("sellerId", sellerId);
        params.put("buyerId", buyerId);
        params.put("money", money);
        params.put("sellerNickName", sellerName);
        params.put("buyerNickName", buyerName);
        params.put("sellerRegCityCode", sellerRegCityCode);
        params.put("buyerRegCityCode", buyerRegCityCode);
        // The md5 covers the values joined in exactly this order plus "meet"; money 300 and
        // sellerId 12 start the string "30012". Changing the order or the format of any value
        // changes the key.
        params.put("key", Tools.md5("" + money + sellerId + sellerRegCityCode + sellerName + buyerId + buyerRegCityCode + buyerName + "meet"));
        HttpUtil.post(new Constants().createOrder, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("eeeeeeeeeeee", "createOrder onSuccess--jsonObject:" + jsonObject);
                if (Tools.jsonResult(DetailActivity.this, jsonObject, progressDialog)) {
                    return;
                }
                try {
                    Order order = new JsonUtil(DetailActivity.this).jsonToOrder(jsonObject.getString("dataCollection"));
                    Intent intent = new Intent(DetailActivity.this, ChatActivity.class);
                    intent.putExtra("fromDetail", true);
                    intent.putExtra("order", order);
                    // The chat peer's IM name is built from the seller id and city code in the
                    // returned order.
                    intent.putExtra("from", Tools.getOtherImName(DetailActivity.this, order.getSellerId(), order.getSellerRegCityCode()));
                    startActivity(intent);
                    // Closing this screen means going back from the chat skips the detail page.
                    finish();
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("eeeeeeeeeeee", "createOrder onFailure--throwable:" + throwable);
                MyToast.makeTextAnim(DetailActivity.this, R.string.getData_fail, Toast.LENGTH_SHORT, R.style.PopToast).show();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });
    }
}
