/*
 * Shows a fixed array of drawable ids as a grid in which an item's adapter position is also the
 * icon's id. onCreateViewHolder makes the adapter itself the click listener of every inflated row,
 * and onBindViewHolder stores the position as that row's tag. onClick reads the tag back and
 * passes it to the listener given through setOnItemClickListener, if one has been set.
 */
package com.dalralia.company.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalralia.company.android.R;

/**
 * 头像选择列表，位置即头像ID
 */
public class IconGirdAdapter extends RecyclerView.Adapter<IconGirdAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The index into this array is the id that a position stands for, so reordering it changes
     * which picture an already stored id displays.
     */
    public static final int[] ICONS = {R.mipmap.icon1, R.mipmap.icon2, R.mipmap.icon3, R.mipmap.icon4, R.mipmap.icon5,
            R.mipmap.icon6, R.mipmap.icon7, R.mipmap.icon8, R.mipmap.icon9, R.mipmap.icon10, R.mipmap.icon11, R.mipmap.icon12};

    private Context context;
    private int[] icons;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * icons为null时使用全部十二个头像
     */
    public IconGirdAdapter(Context context, int[] icons) {
        this.context = context;
        this.icons = icons == null ? ICONS : icons;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_icon, viewGroup, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.icon.setImageResource(icons[position]);
        // Rows are recycled between positions, so the tag is rewritten on every bind and onClick
        // reads it rather than a captured index.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The cast unboxes the Integer tag that onBindViewHolder wrote.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
