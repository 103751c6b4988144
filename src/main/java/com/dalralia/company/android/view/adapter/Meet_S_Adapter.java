/*
 * Binds a list of Session objects to item_meet_s rows, one row per session in list order. Each row
 * shows an avatar through ChatListAdapter.showHead, then the name, the content, the time and an
 * unread badge. The adapter registers itself as the click listener of every row and tags the row
 * with its position, so onClick reports the tapped position to the listener set by
 * setOnItemClickListener. Only the list reference is stored, so later changes to the list appear
 * only after the caller notifies the adapter.
 */
package com.dalralia.company.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.Session;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 消息会话列表：头像、昵称、最后一条内容、时间、未读数
 */
public class Meet_S_Adapter extends RecyclerView.Adapter<Meet_S_Adapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<Session> sessions;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public Meet_S_Adapter(Context context, List<Session> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView user_icon;
        private TextView name, content, time, unread;

        public ViewHolder(View itemView) {
            super(itemView);
            user_icon = (SimpleDraweeView) itemView.findViewById(R.id.user_icon);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            unread = (TextView) itemView.findViewById(R.id.unread);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_meet_s, viewGroup, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Session session = sessions.get(position);
        ChatListAdapter.showHead(viewHolder.user_icon, session.getHeadURL());
        viewHolder.name.setText(session.getName());
        viewHolder.content.setText(session.getContent());
        viewHolder.time.setText(session.getTime());
        int count = session.getNotReadCount();
        // The badge is hidden when the count is zero or negative and shown otherwise.
        viewHolder.unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 collapse to a fixed label, so 150 shows "99+" while 99 shows "99". The
        // text is set even when the badge is hidden, so a recycled row never keeps an older count.
        viewHolder.unread.setText(count > 99 ? "99+" : "" + count);
        // This is the position that onClick reads back, and it is refreshed on each bind because
        // rows are reused.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
