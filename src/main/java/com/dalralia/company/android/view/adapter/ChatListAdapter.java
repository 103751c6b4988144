/*
 * Binds chat messages to a ListView. Messages with isComing 0 use the left layout and all other
 * values use the right one. Each row shows the time, the head of whichever side sent the message,
 * and content chosen by message type. Voice rows play through one shared MediaPlayer. The public
 * static showHead turns a stored head value into either a built-in icon or a picture URI.
 */
package com.dalralia.company.android.view.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.ChatInfo;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.util.List;

/**
 * 聊天列表：isComing为0的消息在左边，1（自己发送）在右边
 */
public class ChatListAdapter extends BaseAdapter {
    /**
     * One player serves the whole list. playVoice releases the old one before creating the next,
     * so only the latest clip plays.
     */
    public MediaPlayer mPlayer;
    private Context context;
    private List<ChatInfo> chatInfos;
    private boolean isBuyer;

    public ChatListAdapter(Context context, List<ChatInfo> chatInfos) {
        this.context = context;
        this.chatInfos = chatInfos;
        // Whether the current user is a buyer is read once, when the adapter is built.
        isBuyer = ("" + SharedPreferencesUtils.get(context, "clientType", "")).equals("b");
    }

    public void updateListView(List<ChatInfo> infos) {
        this.chatInfos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return chatInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Because getViewTypeCount returns 2, the ListView only recycles a row into a position of
        // the same type, so a left bubble is never reused for a right-hand message.
        return chatInfos.get(position).getIsComing() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int layout = getItemViewType(position) == 0 ? R.layout.item_chat_left : R.layout.item_chat_right;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatInfo chatInfo = chatInfos.get(position);
        holder.chat_time.setText(chatInfo.getDate());
        // 发送者是买家：自己发送且自己是买家，或收到的且自己是卖家
        boolean fromBuyer = (chatInfo.getIsComing() == 1) == isBuyer;
        showHead(holder.chat_head, fromBuyer ? chatInfo.getBuyerHead() : chatInfo.getSellerHead());
        // Visibility and the click listener are reset on every bind, because a recycled row may
        // still carry an image or a voice handler from its last message.
        holder.chat_image.setVisibility(View.GONE);
        holder.chat_text.setVisibility(View.VISIBLE);
        holder.chat_text.setOnClickListener(null);
        // Concatenating with "" turns a null type into "null", which falls to the default case
        // instead of making the switch throw.
        String type = "" + chatInfo.getMsg_type();
        switch (type) {
            case "image":
                holder.chat_text.setVisibility(View.GONE);
                holder.chat_image.setVisibility(View.VISIBLE);
                holder.chat_image.setImageURI(Uri.parse(chatInfo.getContent()));
                break;
            case "card":
                holder.chat_text.setText(context.getString(R.string.adapter_card) + chatInfo.getContent());
                break;
            case "voice":
                holder.chat_text.setText(R.string.adapter_voice);
                holder.chat_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(chatInfo.getContent());
                    }
                });
                break;
            case "order":
                holder.chat_text.setText(chatInfo.getStatus() == 1 ? R.string.adapter_order_succ : R.string.adapter_order_cancel);
                break;
            default:
                holder.chat_text.setText(chatInfo.getContent());
                break;
        }
        return convertView;
    }

    private void playVoice(String url) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            // setDataSource may throw IOException. prepareAsync prepares without blocking the UI
            // thread, and onPrepared starts playback once the player is ready.
            mPlayer.setDataSource(url);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("eeeeeeeeeeee", "playVoice IOException:" + e);
            mPlayer.release();
            // The failed player is released and cleared so that the next call does not release it
            // a second time.
            mPlayer = null;
        }
    }

    /**
     * 头像：数字为买家头像ID，否则为Base64编码的图片地址
     */
    public static void showHead(SimpleDraweeView view, String head) {
        // Tools.isEmpty is tested first because TextUtils.isDigitsOnly returns true for an empty
        // string, which Integer.parseInt would reject. A digits-only value such as "3" must be a
        // valid index into IconGirdAdapter.ICONS and shows ICONS[3] as the placeholder.
        if (!Tools.isEmpty(head) && TextUtils.isDigitsOnly(head)) {
            view.getHierarchy().setPlaceholderImage(IconGirdAdapter.ICONS[Integer.parseInt(head)]);
            // Clearing the URI lets the placeholder show instead of a picture left over from a
            // recycled view.
            view.setImageURI((Uri) null);
        } else {
            view.getHierarchy().setPlaceholderImage(null);
            // Any other value is decoded by Tools.Base64ToString into a URI string. An empty head
            // sets neither an image nor a placeholder.
            view.setImageURI(Tools.isEmpty(head) ? null : Uri.parse(Tools.Base64ToString(head)));
        }
    }

    static class ViewHolder {
        private TextView chat_time, chat_text;
        private SimpleDraweeView chat_head, chat_image;

        /**
         * Both item_chat_left and item_chat_right must contain all four ids, since getView uses
         * every view found here.
         */
        ViewHolder(View itemView) {
            chat_time = (TextView) itemView.findViewById(R.id.chat_time);
            chat_text = (TextView) itemView.findViewById(R.id.chat_text);
            chat_head = (SimpleDraweeView) itemView.findViewById(R.id.chat_head);
            chat_image = (SimpleDraweeView) itemView.findViewById(R.id.chat_image);
        }
    }
}
