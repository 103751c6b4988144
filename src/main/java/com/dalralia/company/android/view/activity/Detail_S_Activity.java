/*
 * Shows the seller's own page by reusing DetailActivity's showSeller and initList with a layout of
 * its own.
 */
package com.dalralia.company.android.view.activity;

import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.SellerInfo;
import com.dalralia.company.android.tools.SharedPreferencesUtils;

/**
 * 卖家自己的主页：自己的信息和性福记录（与DetailActivity相同的列表，没有约见按钮）
 */
public class Detail_S_Activity extends DetailActivity {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_detail_s;
    }

    @Override
    protected void initData() {
        // The starting intent must carry a SellerInfo under the key sellerInfo.
        SellerInfo sellerInfo = (SellerInfo) getIntent().getSerializableExtra("sellerInfo");
        showSeller(sellerInfo.getUsHeadm(), sellerInfo.getUsName(), sellerInfo.getOrderPercent(), sellerInfo.getPerfectPercent());
        // The list is loaded for the stored userId, which falls back to -1 when none is saved.
        initList((int) SharedPreferencesUtils.get(this, "userId", -1), sellerInfo.getCityCode());
    }
}
