/*
 * A ListView that calls a refresh callback once when the user drags down past a threshold while
 * the list is scrolled to its top. startY records where a pull began, with -1 meaning no pull is
 * under way. isRefreshing blocks further callbacks until the caller invokes
 * onRefreshCompleteHeader. Every touch event is still handed to ListView, so normal scrolling is
 * unaffected.
 */
package com.dalralia.company.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 在顶部下拉时回调onRefresh的ListView，加载完调用onRefreshCompleteHeader
 */
public class DropdownListView extends ListView {
    private OnRefreshListenerHeader refreshListenerHeader;
    private boolean isRefreshing;
    private float startY = -1;
    private int pullDistance;

    public interface OnRefreshListenerHeader {
        void onRefresh();
    }

    public DropdownListView(Context context) {
        this(context, null);
    }

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is 40dp converted to pixels, for example 120 px at a density of 3.0.
        pullDistance = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
        refreshListenerHeader = listener;
    }

    public void onRefreshCompleteHeader() {
        isRefreshing = false;
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top. Otherwise the first item must be visible and
        // its top must not sit above the top padding.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A scroll that began lower down starts a pull at the moment it reaches the top.
                if (startY < 0 && isAtTop()) startY = ev.getY();
                if (startY >= 0 && !isRefreshing && ev.getY() - startY > pullDistance && refreshListenerHeader != null) {
                    isRefreshing = true;
                    startY = -1;
                    refreshListenerHeader.onRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
