/*
 * Lays out up to nine image children in a grid of three equal square columns separated by a 3dp
 * gap. setImagesData replaces all children with SimpleDraweeViews whose URIs come from passing
 * each string through Tools.Base64ToString, and tapping an image reports its index to the
 * listener. onMeasure sizes each cell from the available width, and onLayout places the children
 * row by row using those measured sizes.
 */
package com.dalralia.company.android.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalralia.company.android.tools.Tools;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 九宫格图片，每行三张，最多九张
 */
public class NineGridlayout extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX = 9;
    private int gap;
    private OnNineGridItemClickListener onItemClickListener;

    public interface OnNineGridItemClickListener {
        void onItemClick(View view, int position);
    }

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListener(OnNineGridItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * 设置图片，路径为Base64编码
     */
    public void setImagesData(String[] images) {
        removeAllViews();
        // Any entries past MAX are dropped.
        for (int i = 0; i < images.length && i < MAX; i++) {
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.setImageURI(Uri.parse(Tools.Base64ToString(images[i])));
            // The index is copied into a final local so that each anonymous listener keeps its own
            // value.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            addView(imageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Two gaps are subtracted before dividing by three. For example, a width of 306 with a gap
        // of 3 gives (306 - 6) / 3 = 100.
        int cell = (width - gap * (COLUMNS - 1)) / COLUMNS;
        // This is ceiling division: 4 children give (4 + 2) / 3 = 2 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Gaps are counted only between rows, and with no children the view's height collapses to
        // 0.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The column comes from i % 3 and the row from i / 3. Index 4 lands in column 1 of row
            // 1, so left = cell + gap.
            int left = (i % COLUMNS) * (child.getMeasuredWidth() + gap);
            int top = (i / COLUMNS) * (child.getMeasuredHeight() + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
