/*
 * Adapts a list of LifeModel posts for a RecyclerView, with an optional header view at position 0
 * that shifts every data item down by one. getItemViewType, getItemCount, onBindViewHolder and
 * getRealPosition all apply the same offset, so they must change together. Each post shows either
 * one square image or a nine-image grid, plus a day and month taken from its creation time.
 * Tapping an image opens BrowseImageActivity at that image with the seller's id and area code.
 * Whole-row taps go through the adapter's own onClick to an optional external listener.
 */
package com.dalralia.company.android.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.LifeModel;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.view.activity.BrowseImageActivity;
import com.dalralia.company.android.view.activity.MyApplication;
import com.dalralia.company.android.widget.NineGridlayout;

import java.util.List;

/**
 * 功能描述：带头部View的图片动态列表Adapter
 * */

public class ListGirdAdapter extends RecyclerView.Adapter<ListGirdAdapter.ViewHolder>
        implements View.OnClickListener {


    // 两种子项类型
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    /**
     * Null means no header. When set, it becomes the only TYPE_HEADER row and is never bound or
     * given a click listener.
     */
    private View headerView;//头部View

    private List<LifeModel> lists;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private Activity activity;

    private int sellerId;//商家ID
    private String adCode;//商家地区码

    public ListGirdAdapter(Activity mactivity, List<LifeModel> infos,int sellerId,String adCode) {
        this.activity = mactivity;
        this.lists = infos;
        this.sellerId=sellerId;
        this.adCode=adCode;
    }

    //设置头部View
    public void setHeaderView(View mheaderView) {
        headerView = mheaderView;
        // Reports a single inserted row at position 0, matching the extra row getItemCount now
        // counts.
        notifyItemInserted(0);//如果在list中添加和移除一个item到特定的位置，使用item在哪里改变哪里使用
    }

    //获取头部View
    public View getHeaderView() {
        return headerView;
    }

    //判断当前item是否是HeadView
    @Override
    public int getItemViewType(int position) {
        // Without a header every row is TYPE_NORMAL, even position 0.
        if (headerView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;//头部ItemView
        return TYPE_NORMAL;
    }

    //更新列表
    public void updateList(List<LifeModel> infos) {
        // Replaces the list reference and redraws every row, so positions follow the new list's
        // size.
        this.lists = infos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder holder;
        if (headerView != null && viewType == TYPE_HEADER) {
            //初始化头部View
            holder = new ViewHolder(headerView);
        } else {
            //初始化其他列表项
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_grid_item, viewGroup, false);
            holder = new ViewHolder(view);
            // Only data rows get this listener; the header row has none, so it never reports item
            // clicks.
            view.setOnClickListener(this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if(getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        //有头部时占一个位置，所以要position-1
        final LifeModel lifeModel=lists.get(headerView == null ? position : position-1);
        final String[] images=lifeModel.getImages();

        // Exactly one image uses the single square view; zero or several go to the grid. Both
        // views live in the same recycled holder, so each branch sets both visibilities, or a
        // reused row could show the wrong one. The stored string passes through
        // Tools.Base64ToString before being parsed as a Uri.
        if (images.length==1){//如果只有一张图片
            int width=getImageWidth();
            viewHolder.gridlayout.setVisibility(View.GONE);
            viewHolder.one_image.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams mParams=viewHolder.one_image.getLayoutParams();
            // The side is a third of the screen width, so a width of 1080 gives a 360 by 360
            // image.
            mParams.height=width;
            mParams.width=width;
            viewHolder.one_image.setLayoutParams(mParams);
            Uri uri=Uri.parse(Tools.Base64ToString(images[0]));
            viewHolder.one_image.setImageURI(uri);
        }else{
            viewHolder.one_image.setVisibility(View.GONE);
            viewHolder.gridlayout.setVisibility(View.VISIBLE);
            viewHolder.gridlayout.setImagesData(images);
        }
        //发布时间
        String date=lifeModel.getCreateTime();
        //月份
        String month=Tools.transformNum(date.substring(0,2))+"月";
        //日子
        String day=date.substring(3,5);
        //几点钟
        String time="（"+date.substring(6,date.length())+"）";
        viewHolder.day.setText(day);
        viewHolder.month.setText(month+time);

        //图片的点击事件
        viewHolder.one_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,BrowseImageActivity.class);
                intent.putExtra("images",images);
                intent.putExtra("lifeID",lifeModel.getId());
                intent.putExtra("sellerId",sellerId);
                intent.putExtra("sellerAdCode",adCode);
                intent.putExtra("currentIndex",0);//当前的图片位置
                activity.startActivity(intent);
            }
        });
        //图片的点击事件
        viewHolder.gridlayout.setOnItemClickListener(new NineGridlayout.OnNineGridItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("rrrrrrrrrrrrrrrrrrrr","position:"+position);
                Intent intent=new Intent(activity,BrowseImageActivity.class);
                intent.putExtra("images",images);
                intent.putExtra("lifeID",lifeModel.getId());
                intent.putExtra("sellerId",sellerId);
                intent.putExtra("sellerAdCode",adCode);
                intent.putExtra("currentIndex",position);//当前的图片位置
                activity.startActivity(intent);
            }
        });
        // The tag holds the adapter position, which counts the header, so onClick reports 1 for
        // the first post when a header exists. getRealPosition gives the list index for a holder
        // instead.
        viewHolder.itemView.setTag(position);
    }

    /**
     * 返回实际的位置
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView == null ? position : position - 1;
    }
    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list with a header still shows one row.
        return headerView == null ? lists.size() : lists.size() + 1;
    }

    //对外提供条目点击的监听
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is read back as the Integer set during binding. With no listener registered,
            // the tap is ignored.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    //设置条目点击监听
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    // 正常条目的类
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView one_image;//单张图片
        private TextView day,month;//日子，月份
        private NineGridlayout gridlayout;
        public ViewHolder(View itemView) {
            super(itemView);
            day=(TextView) itemView.findViewById(R.id.day);
            month=(TextView) itemView.findViewById(R.id.month);
            gridlayout=(NineGridlayout) itemView.findViewById(R.id.gridlayout);
            one_image=(SimpleDraweeView) itemView.findViewById(R.id.one_image);
        }
    }
    private int getImageWidth(){
        // Integer division rounds down, for example 1000 gives 333.
        int width=MyApplication.screenWidth/3;
        return width;
    }
}
