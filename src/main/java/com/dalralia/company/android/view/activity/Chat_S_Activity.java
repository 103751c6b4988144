/*
 * Seller-side chat with one buyer over XMPP. Opening the screen reads the Session and the peer id
 * (the "from" extra, or else session.getFrom()), clears unread counts, loads the newest stored
 * messages and sets chatOnline true and chatPause false in shared preferences. Sending builds a
 * ChatInfo with seller and buyer details, turns it into JSON and sends it on a background thread.
 * The Handler then appends, stores and records it on the main thread. Incoming messages arrive as
 * "action_msg" broadcasts, and pulling down loads older pages.
 */
package com.dalralia.company.android.view.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.bean.ChatInfo;
import com.dalralia.company.android.bean.Session;
import com.dalralia.company.android.db.ChatMsgDao;
import com.dalralia.company.android.db.SessionDao;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.util.MyXMPP;
import com.dalralia.company.android.view.adapter.ChatListAdapter;
import com.dalralia.company.android.widget.DropdownListView;
import com.dalralia.company.android.widget.MyToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

/**
 * 卖家聊天页：与一个买家的会话
 */
public class Chat_S_Activity extends BaseAppCompatActivity implements
        View.OnClickListener, DropdownListView.OnRefreshListenerHeader {
    private DropdownListView chat_list;
    private EditText chat_edit;
    private Button btn_send;
    private List<ChatInfo> chatInfos;
    private ChatListAdapter chatListAdapter;
    private ChatMsgDao msgDao;
    private SessionDao sessionDao;
    private JsonUtil jsonUtil;
    private Session session;
    /**
     * Own IM name; the DAO calls take the pair as (Other, I).
     */
    private String I;
    /**
     * Peer IM name, and the only sender whose broadcasts this screen shows.
     */
    private String Other;
    /**
     * Number of messages already loaded, passed to queryMsg to get the next older batch; every
     * path that changes chatInfos sets it to the new size.
     */
    private int offset;
    /**
     * Used only on the main thread, in sendMsgText and in updateSession, which runs from the
     * Handler.
     */
    private SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_chat_s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData(getIntent());
    }

    private void initViews() {
        chat_list = (DropdownListView) findViewById(R.id.chat_list);
        chat_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chat_edit = (EditText) findViewById(R.id.chat_edit);
        btn_send = (Button) findViewById(R.id.btn_send);
        jsonUtil = new JsonUtil(this);
        msgDao = new ChatMsgDao(this);
        sessionDao = new SessionDao(this);
        registerBoradcastReceiver();
    }

    private void setListeners() {
        btn_send.setOnClickListener(this);
        chat_list.setOnRefreshListenerHead(this);
    }

    private void initData(Intent intent) {
        // Cleared again in onPause and onDestroy respectively, and chatPause is reset in
        // onRestart.
        SharedPreferencesUtils.put(this, "chatPause", false);
        SharedPreferencesUtils.put(this, "chatOnline", true);
        I = Tools.getImName(this);
        session = (Session) intent.getSerializableExtra("session");
        Other = intent.getStringExtra("from");
        // Without a "from" extra the peer comes from the session, which must then be present.
        if (Tools.isEmpty(Other)) {
            Other = session.getFrom();
        }
        title.setText(session.getName());
        // Clears the unread count for this pair before the broadcast below refreshes the message
        // list.
        sessionDao.clearNotReadCount(Other, I);
        offset = 0;
        // Offset 0 asks for the newest batch; its size becomes the offset for the first pull-down.
        chatInfos = msgDao.queryMsg(Other, I, offset);
        offset = chatInfos.size();
        chatListAdapter = new ChatListAdapter(this, chatInfos);
        chat_list.setAdapter(chatListAdapter);
        // Selecting the row after the last one scrolls to the bottom.
        chat_list.setSelection(chatInfos.size());
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Constants.NOTIFY_ID);
        // 刷新消息列表的未读数
        sendBroadcast(new Intent("action_msg"));
        Log.e("eeeeeeeeeeeeeeeee", "Other:" + Other + "--I:" + I);
    }

    /**
     * what 0 means the send failed and only shows a toast, so the typed text stays in the box. Any
     * other what carries the sent ChatInfo in obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                MyToast.makeTextAnim(Chat_S_Activity.this, R.string.send_fail,
                        Toast.LENGTH_SHORT, R.style.PopToast).show();
                return;
            }
            ChatInfo chatInfo = (ChatInfo) msg.obj;
            chatInfos.add(chatInfo);
            chatListAdapter.updateListView(chatInfos);
            chat_edit.setText("");
            chat_list.setSelection(chatInfos.size());
            chatInfo.setFromUser(Other);
            chatInfo.setToUser(I);
            msgDao.insert(chatInfo);
            offset = chatInfos.size();
            updateSession(chatInfo.getContent());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = chat_edit.getText() + "";
                if (!Tools.isEmpty(content)) {
                    sendMsgText(content);
                }
                break;
        }
    }

    /**
     * 发送文本消息
     */
    private void sendMsgText(String content) {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(this, R.string.no_network, Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ChatInfo chatInfo = new ChatInfo();
        chatInfo.setFromUser(I);
        chatInfo.setToUser(Other);
        chatInfo.setMsg_type("text");
        chatInfo.setIsComing(1);
        chatInfo.setDate(sd.format(new Date()));
        chatInfo.setContent(content);
        chatInfo.setSellerId((int) SharedPreferencesUtils.get(this, "userId", -1));
        chatInfo.setSellerName(SharedPreferencesUtils.get(this, "userName", "") + "");
        chatInfo.setSellerHead(SharedPreferencesUtils.get(this, "userPortrait", "") + "");
        chatInfo.setBuyerName(session.getName());
        chatInfo.setBuyerHead(session.getHeadURL());
        chatInfo.setBuyerRegCityCode(session.getFromAdCode());
        chatInfo.setPrice(session.getPrice());
        // Turned into JSON on the main thread, so the worker thread only sends.
        final String message = jsonUtil.chatInfoToString(chatInfo);
        Log.e("eeeeeeeeeeeeeee", "发送的message:" + message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false return and an XMPPException both report failure through what 0.
                    if (MyXMPP.getInstance().sendMessage(message, Other)) {
                        // The ChatInfo goes to the Handler so the list and the database are
                        // updated on the main thread.
                        handler.obtainMessage(1, chatInfo).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void updateSession(String content) {
        session.setFrom(Other);
        session.setTo(I);
        session.setNotReadCount(0);
        session.setTime(sd.format(new Date()));
        session.setType("text");
        session.setContent(content);
        // Updates the stored session for this pair if there is one, and inserts it otherwise.
        if (sessionDao.isContent(Other, I)) {
            sessionDao.updateSession(session);
        } else {
            sessionDao.insertSession(session);
        }
        sendBroadcast(new Intent("action_msg"));
    }

    @Override
    public void onRefresh() {
        // Asks for messages older than the offset.
        List<ChatInfo> infos = msgDao.queryMsg(Other, I, offset);
        // The header is closed whether or not anything new was found.
        chat_list.onRefreshCompleteHeader();
        if (infos.size() <= 0) {
            chat_list.setSelection(0);
        } else {
            // Older messages go at the front; selecting infos.size() keeps the earlier top message
            // in view, so with 10 new rows it is now row 10.
            chatInfos.addAll(0, infos);
            offset = chatInfos.size();
            chatListAdapter.notifyDataSetChanged();
            chat_list.setSelection(infos.size());
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MsgListener's chat broadcasts carry "from" and "chatInfo".
            if (Other.equals(intent.getStringExtra("from")) && intent.hasExtra("chatInfo")) {
                chatInfos.add((ChatInfo) intent.getSerializableExtra("chatInfo"));
                offset = chatInfos.size();
                chatListAdapter.updateListView(chatInfos);
                chat_list.setSelection(chatInfos.size());
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_msg");
        // Only broadcasts from senders holding Constants.BROADCAST_PERMISSION reach this receiver.
        registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Like initData, it resets the pause flag and cancels the chat notification; chatOnline is
        // still true.
        SharedPreferencesUtils.put(this, "chatPause", false);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Constants.NOTIFY_ID);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferencesUtils.put(this, "chatPause", true);
        // The adapter's voice player is stopped, released and set to null, so a released player is
        // never used again.
        if (chatListAdapter != null && chatListAdapter.mPlayer != null) {
            chatListAdapter.mPlayer.stop();
            chatListAdapter.mPlayer.release();
            chatListAdapter.mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferencesUtils.put(this, "chatOnline", false);
        // Matches the registerReceiver call made in initViews.
        unregisterReceiver(mBroadcastReceiver);
    }
}
