/*
 * Binds a list of Match records to RecyclerView rows built from the meet_item layout, showing each
 * one's head image, nickname, price and rate. When a row is bound it stores its position as the
 * row view's tag. The adapter is the click listener for every row it creates, and onClick reads
 * that tag back and passes the view and position to the listener given to setOnItemClickListener.
 */
package com.dalralia.company.android.view.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.Match;
import com.dalralia.company.android.tools.Tools;

import java.util.List;

public class MeetAdapter extends RecyclerView.Adapter<MeetAdapter.ViewHolder> implements View.OnClickListener{

    private Activity activity;
    /**
     * Held by reference, so getItemCount and binding always read the caller's current list.
     */
    private List<Match> matches;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public MeetAdapter(Activity mactivity, List<Match> infos) {
        activity = mactivity;
        matches = infos;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView user_icon;
        private TextView nickname;
        private TextView price;
        private TextView rate;
        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so rebinding a recycled row does not search the
            // layout again.
            user_icon = (SimpleDraweeView) itemView.findViewById(R.id.user_icon);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            price = (TextView) itemView.findViewById(R.id.price);
            rate = (TextView) itemView.findViewById(R.id.rate);
        }
    }

    @Override
    public MeetAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.meet_item,viewGroup,false);
        ViewHolder vh=new ViewHolder(v);
        //将创建的View注册点击事件
        v.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(MeetAdapter.ViewHolder viewHolder, int i) {

        Match match=matches.get(i);
        String imageSmall = match.getHeadImg();
        // With no head image the call is skipped, so a recycled row keeps its previous picture.
        if (!Tools.isEmpty(imageSmall)) {
            viewHolder.user_icon.setTag(imageSmall);
            if (viewHolder.user_icon.getTag() != null
                    && viewHolder.user_icon.getTag().equals(imageSmall)) {
                Uri uri = Uri.parse(Tools.Base64ToString(imageSmall));
                viewHolder.user_icon.setImageURI(uri);
            }
        }
        viewHolder.nickname.setText(match.getNickName());
        viewHolder.price.setText("￥"+match.getSellerPrice());
        viewHolder.rate.setText("好评率   "+match.getPerfectPercent()/100+"%");

        //将数据保存在itemView的Tag中，以便点击时进行获取
        viewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    @Override
    public void onClick(View v) {
        //注意这里使用getTag方法获取数据
        if(mOnItemClickListener!=null){
            // The cast depends on onBindViewHolder having stored an Integer tag on this row view.
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    /**
     * Passing null makes clicks do nothing again.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }
}
