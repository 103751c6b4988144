/*
 * Shows images full screen in a pager, with the images passed as the "images" string array and the
 * first page given by "currentIndex". Each page turns its entry into a URI with
 * Tools.Base64ToString and loads it in a Fresco SimpleDraweeView. The title shows the position,
 * such as "3/7". The adapter, the page listener and showIndex all read images, so it is set before
 * the adapter.
 */
package com.dalralia.company.android.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalralia.company.android.R;
import com.dalralia.company.android.tools.Tools;

/**
 * 全屏浏览性福记录的图片，左右滑动翻页
 */
public class BrowseImageActivity extends BaseAppCompatActivity {
    private ViewPager view_pager;
    /**
     * Needs to be non-null, since getCount and showIndex read its length.
     */
    private String[] images;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_browse_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void setListeners() {
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    private void initData() {
        images = getIntent().getStringArrayExtra("images");
        // Defaults to the first page when the extra is absent.
        int currentIndex = getIntent().getIntExtra("currentIndex", 0);
        view_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's view is also the key object that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(BrowseImageActivity.this);
                // FIT_CENTER keeps the whole image visible, letterboxed when needed.
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                image.setImageURI(Uri.parse(Tools.Base64ToString(images[position])));
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed; new views are built when they come back.
                container.removeView((View) object);
            }
        });
        view_pager.setCurrentItem(currentIndex);
        // Called directly because selecting the starting page may not trigger onPageSelected, for
        // example when starting at page 0.
        showIndex(currentIndex);
    }

    private void showIndex(int position) {
        // Positions start at zero but are shown from one: position 2 of 7 images shows "3/7".
        title.setText((position + 1) + "/" + images.length);
    }
}
