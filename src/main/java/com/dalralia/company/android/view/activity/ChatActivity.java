/*
 * Runs a one-to-one chat screen between the signed-in buyer and a seller, built around an order
 * whose status decides whether the screen stays open. Text and image messages go out through
 * MyXMPP on worker threads and come back to the main thread through handler, which appends them to
 * chatInfos, stores them with ChatMsgDao and refreshes the session row through SessionDao.
 * Incoming messages, presence changes and order status changes arrive as "action_msg" broadcasts.
 * Order data comes from the launching intent or from a server query, and the order, payment,
 * cancel, rating and push actions are HTTP posts through HttpUtil. Order status 1, 2 or 3 clears
 * stored chat data and removes the roster entry, then shows a rating dialog or leaves the screen.
 */
package com.dalralia.company.android.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.ChatInfo;
import com.dalralia.company.android.bean.Order;
import com.dalralia.company.android.bean.Session;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.db.ChatMsgDao;
import com.dalralia.company.android.db.SessionDao;
import com.dalralia.company.android.http.HttpUtil;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.network.NetWork;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.tools.UploadImage;
import com.dalralia.company.android.util.MyXMPP;
import com.dalralia.company.android.util.PayResult;
import com.dalralia.company.android.view.adapter.ChatListAdapter;
import com.dalralia.company.android.widget.DropdownListView;
import com.dalralia.company.android.widget.MyToast;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's pull-down header listener so onRefresh can page older messages into the
 * top of the list. One onClick serves every view registered in setListeners and tells them apart
 * by view id.
 */
public class ChatActivity extends BaseAppCompatActivity implements
        View.OnClickListener, DropdownListView.OnRefreshListenerHeader {
    private SimpleDraweeView user_icon;
    private LinearLayout view_edit;
    private RelativeLayout view_head;
    private RelativeLayout view_price;
    private FrameLayout view_tip;
    private TextView price;
    private ImageView chat_type;
    private ImageView btn_add;
    private TextView btn_send;
    private ImageView btn_push;
    /**
     * True while view_price is visible and view_head sits at its full position; the view_head and
     * btn_push branch of onClick reads it to decide whether to collapse or expand, then flips it.
     */
    boolean isOpen = true;
    private LinearLayout view_add;
    private LinearLayout view_album;
    private RelativeLayout view_focus;
    private EditText chat_edit;
    private DropdownListView chat_list;
    private TextView name;
    private Button btn_end_order;
    private TextView btn_cancle_order;
    /**
     * Backing list shared with chatListAdapter; the handler, the broadcast receiver and onRefresh
     * all add to it, and offset follows its size.
     */
    private List<ChatInfo> chatInfos;
    private NetWork netWork;
    private Animation showAnima;
    private Animation hideAnima;
    private ChatListAdapter chatListAdapter;
    private SimpleDateFormat sd;
    /**
     * Set from Tools.getImName in initData; used as this side's name in every MyXMPP, ChatMsgDao
     * and SessionDao call.
     */
    private String I;
    /**
     * Peer name used for MyXMPP sends, roster calls and DAO queries; it comes from the "from"
     * extra, is forced to "10000" for system messages, and initOrderInfo replaces it with
     * Tools.getOtherImName once an order is loaded.
     */
    private String Other;
    private JsonUtil jsonUtil;
    private int sellerId;
    private int buyerId;
    private String sellerName;
    private String buyerName;
    private String sellerHead;
    private String buyerHead;
    private String sellerRegCityCode;
    private String buyerRegCityCode;
    /**
     * Order price shown as "￥" + money; onClick compares it with buyerMoney to choose between
     * Alipay and account payment.
     */
    private int money;
    /**
     * Read from the order in initOrderInfo; together with money it decides how much must be paid
     * through Alipay.
     */
    private double buyerMoney;
    private ChatMsgDao msgDao;
    private SessionDao sessionDao;
    private NotificationManager mNotificationManager;
    /**
     * Number of messages currently held in chatInfos, passed to queryMsg as the paging start;
     * initData resets it to zero and each add moves it to the new list size.
     */
    private int offset;
    /**
     * File handed to uploadImage as the multipart "file"; reassigned from Tools.initUploadFile
     * when the album dialog opens and after a camera result, and deleted after a successful
     * upload.
     */
    private File imageFile;
    /**
     * Presence of Other as reported by MyXMPP; when false, each message sent through handler case
     * 1 is also posted to send() as a push.
     */
    private boolean isAvailable;
    /**
     * Set only in the system-message branch of initData, where the input area and order controls
     * are hidden.
     */
    private boolean isSystem;
    /**
     * Written by the comp worker thread after decoding and rotation, then read by getChatInfoTo
     * when an image message is built.
     */
    private int height, width;
    /**
     * initOrderInfo switches on this value; besides 1 and 2 it also acts on 3, and any other value
     * only refreshes the header.
     */
    private int status;// 订单状态  1：交易成功；2：交易取消
    /**
     * Order id copied in initOrderInfo; sent as "orderId" and folded into the key of the cancel
     * and payment requests.
     */
    private int ID;
    private String businessCode;
    /**
     * Created in onActivityResult for request code 1.
     */
    ProgressDialog payProgressDialog;
    private MyApplication app;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setListeners and initData, since both use the views it looks
        // up; initViews also registers the broadcast receiver that onDestroy unregisters.
        super.onCreate(savedInstanceState);
        app = MyApplication.getContext();
        // Adds this activity to app.allActivity on every creation.
        app.allActivity.add(this);
        netWork = new NetWork(this);
        initViews();
        setListeners();
        initData(getIntent());
    }

    private void initViews() {
        // The toolbar stays hidden for ordinary chats; only the system-message branch of initData
        // makes it visible again.
        toolbar.setVisibility(View.GONE);
        user_icon = (SimpleDraweeView) findViewById(R.id.user_icon);
        view_edit = (LinearLayout) findViewById(R.id.view_edit);
        price = (TextView) findViewById(R.id.price);
        chat_type = (ImageView) findViewById(R.id.chat_type);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_send = (TextView) findViewById(R.id.btn_send);
        view_add = (LinearLayout) findViewById(R.id.view_add);
        view_album = (LinearLayout) findViewById(R.id.view_album);
        view_focus = (RelativeLayout) findViewById(R.id.view_focus);

        chat_edit = (EditText) findViewById(R.id.chat_edit);
        chat_list = (DropdownListView) findViewById(R.id.chat_list);
        // Turns off the overscroll glow, leaving the list's own pull-down header as the only
        // top-edge effect.
        chat_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view_head = (RelativeLayout) findViewById(R.id.view_head);
        view_price = (RelativeLayout) findViewById(R.id.view_price);
        name = (TextView) findViewById(R.id.name);
        btn_end_order = (Button) findViewById(R.id.btn_end_order);
        btn_cancle_order = (TextView) findViewById(R.id.btn_cancle_order);
        btn_push = (ImageView) findViewById(R.id.btn_push);
        view_tip = (FrameLayout) findViewById(R.id.view_tip);

        // jsonUtil, msgDao and sessionDao are created here, before any message can be sent or
        // received, because the handler, the receiver and initData all use them.
        jsonUtil = new JsonUtil(this);
        msgDao = new ChatMsgDao(this);
        sessionDao = new SessionDao(this);
        // Registering here, once per instance, pairs with the single unregisterReceiver in
        // onDestroy; onNewIntent reruns initData but not this.
        registerBoradcastReceiver();

    }

    private void setListeners() {
        btn_add.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        chat_edit.setOnFocusChangeListener(focusChangeListener);
        chat_edit.addTextChangedListener(watcher);
        chat_list.setOnRefreshListenerHead(this);
        chat_list.setOnTouchListener(touchListener);
        chat_type.setOnClickListener(this);
        view_album.setOnClickListener(this);
        user_icon.setOnClickListener(this);
        view_head.setOnClickListener(this);
        btn_end_order.setOnClickListener(this);
        btn_cancle_order.setOnClickListener(this);
        btn_push.setOnClickListener(this);

    }

    /**
     * Runs from onCreate and again from onNewIntent, so it must rebuild everything it owns: the
     * list, offset, order fields and the visibility of controls. Three paths exist: opened from an
     * order detail, a system-message chat that returns early, and an ordinary chat whose order is
     * fetched from the server.
     */
    private void initData(Intent intent) {
        // Hides view_tip 10 * 1000 ms, that is 10 seconds, after each call, so a new intent shows
        // the tip again for another 10 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view_tip.setVisibility(View.GONE);
            }
        }, 10 * 1000);
        // "chatPause" false and "chatOnline" true record that the chat screen is open and in
        // front; onPause, onRestart and onDestroy update the same keys.
        SharedPreferencesUtils.put(this, "chatPause", false);
        SharedPreferencesUtils.put(this, "chatOnline", true);
        // Month-day and hour-minute with no year; used for message times in getChatInfoTo and
        // session times in updateSession.
        sd = new SimpleDateFormat("MM-dd HH:mm");
        I = Tools.getImName(this);
        boolean fromDetail = intent.getBooleanExtra("fromDetail", false);
        // Detail path: seller fields come from the Serializable "order" extra and buyer fields
        // from shared preferences, with -1 and "" passed as defaults.
        if (fromDetail) {
            Order order = (Order) intent.getSerializableExtra("order");
            sellerName = order.getSellerNickName();
            sellerHead = order.getSellerImg();
            sellerRegCityCode = order.getSellerRegCityCode();
            sellerId = order.getSellerId();
            money = order.getMoney();
            Other = intent.getStringExtra("from");
            buyerId = (int) SharedPreferencesUtils.get(this, "userId", -1);
            // Appending "" turns the stored value, whatever its type, into a String.
            buyerName = SharedPreferencesUtils.get(this, "userName", "") + "";
            buyerHead = SharedPreferencesUtils.get(this, "userPortrait", "")
                    + "";
            buyerRegCityCode = SharedPreferencesUtils.get(this, "adCode", "")
                    + "";
            price.setText("￥" + money);
            name.setText(sellerName);
            loadHeadIcon(sellerHead);
            // Presence is checked against the "from" extra before initOrderInfo, which may replace
            // Other with the value built by Tools.getOtherImName.
            isAvailable = MyXMPP.getInstance().isAvailable(Other);
            MyXMPP.getInstance().addRosterItem(Other, Other, null);
            // The greeting is sent as soon as the screen opens from the detail path; sendMsgText
            // returns without sending when there is no network.
            sendMsgText("hi~");
            status = order.getStatus();
            // Called with the order so its fields, Other and isAvailable are refreshed, then its
            // status drives the switch in initOrderInfo.
            initOrderInfo(order);
        } else {
            buyerId = (int) SharedPreferencesUtils.get(this, "userId", -1);
            buyerName = SharedPreferencesUtils.get(this, "userName", "") + "";
            buyerHead = SharedPreferencesUtils.get(this, "userPortrait", "")
                    + "";
            buyerRegCityCode = SharedPreferencesUtils.get(this, "adCode", "")
                    + "";
            Other = intent.getStringExtra("from");
            boolean system = intent
                    .getBooleanExtra("system", false);
            // The "system" extra overrides any "from" value, so a system launch always ends up in
            // the branch below.
            if (system) {
                Other = "10000";
            }
            isSystem = false;
            if (Other != null && Other.equals("10000")) {
                isSystem = true;
                view_edit.setVisibility(View.GONE);
                title.setText("系统消息");
                view_head.setVisibility(View.GONE);
                user_icon.setVisibility(View.GONE);
                btn_end_order.setVisibility(View.GONE);
                btn_push.setVisibility(View.GONE);
                // Window.setStatusBarColor exists from API 21 (LOLLIPOP); on older versions
                // initWindow is called instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.title_bg));
                } else {
                    initWindow();
                }
                toolbar.setVisibility(View.VISIBLE);
                offset = 0;
                // Loads the first page starting at offset 0; offset then equals the page size so
                // onRefresh continues from there.
                chatInfos = msgDao.queryMsg(Other, I, offset);
                offset = chatInfos.size();
                chatListAdapter = new ChatListAdapter(this, chatInfos);
                chat_list.setAdapter(chatListAdapter);
                // Selecting position chatInfos.size() scrolls the list to its last row, showing
                // the newest message.
                chat_list.setSelection(chatInfos.size());
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                // Clears the notification with Constants.NOTIFY_ID since the conversation is now
                // on screen.
                mNotificationManager.cancel(Constants.NOTIFY_ID);
                return;
            }
            offset = 0;
            chatInfos = msgDao.queryMsgAll(I, offset);
            offset = chatInfos.size();
            chatListAdapter = new ChatListAdapter(this, chatInfos);
            chat_list.setAdapter(chatListAdapter);
            chat_list.setSelection(chatInfos.size());
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            mNotificationManager.cancel(Constants.NOTIFY_ID);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toolbar.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.pink));
            }
            view_head.setVisibility(View.VISIBLE);
            user_icon.setVisibility(View.VISIBLE);
            btn_end_order.setVisibility(View.VISIBLE);
            btn_push.setVisibility(View.VISIBLE);
            // Seller fields, money, ID and Other are filled in only when this request succeeds;
            // until then the header keeps whatever was set before.
            getBuyerOrderInfo();
        }
        Log.e("eeeeeeeeeeeeeeeee", "Other:" + Other + "--I:" + I);
    }

    /**
     * Leaves the current icon unchanged when headUrl is empty; otherwise passes it through
     * Tools.Base64ToString before parsing it as a Uri.
     */
    private void loadHeadIcon(String headUrl) {
        if (!Tools.isEmpty(headUrl)) {
            Uri uri = Uri.parse(Tools.Base64ToString(headUrl));
            user_icon.setImageURI(uri);
        }
    }

    /**
     * Created on the main thread, so its messages run there; worker threads post to it. Codes: 0
     * uploads the compressed image, 1 shows and stores a message this side just sent, 2 handles an
     * Alipay result string, 3 appends a message without storing it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    uploadImage();
                    break;
                case 1:
                    // The list and adapter are created lazily here because a send can finish
                    // before initData has built them.
                    ChatInfo chatInfo = (ChatInfo) msg.obj;
                    if (chatInfos == null) {
                        chatInfos = new ArrayList<>();
                    }
                    chatInfos.add(chatInfo);
                    if (chatListAdapter == null) {
                        chatListAdapter = new ChatListAdapter(ChatActivity.this, chatInfos);
                        chat_list.setAdapter(chatListAdapter);
                    } else {
                        chatListAdapter.updateListView(chatInfos);
                    }
                    // The input is cleared only after MyXMPP reports a successful send, so a
                    // failed send keeps the typed text.
                    chat_edit.setText("");
                    chat_list.setSelection(chatInfos.size());
                    chatInfo.setFromUser(Other);
                    chatInfo.setToUser(I);
                    msgDao.insert(chatInfo);
                    // Keeps offset equal to the list size so the next onRefresh page starts after
                    // the newly added row.
                    offset = chatInfos.size();
                    // The content is appended to "" so a null content becomes the text "null"
                    // instead of failing in updateSession.
                    updateSession(chatInfo.getMsg_type(), chatInfo.getContent() + "");
                    if (!isAvailable) {// 如果不在线，推送消息
                        send(chatInfo.getContent());
                    }
                    break;
                case 2:
                    // PayResult parses the string returned by PayTask.pay; only the status code is
                    // examined. "9000" is handled as success: status becomes 1,
                    // initOrderInfo(null) shows the rating dialog, and sendOrder tells the peer.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.pay_succ, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                        status = 1;
                        initOrderInfo(null);
                        sendOrder();

                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            MyToast.makeTextAnim(ChatActivity.this,
                                    R.string.pay_loading, Toast.LENGTH_SHORT,
                                    R.style.PopToast).show();
                        } else {
                            // 其他值判断为支付失败
                            MyToast.makeTextAnim(ChatActivity.this,
                                    R.string.pay_fail, Toast.LENGTH_SHORT,
                                    R.style.PopToast).show();
                        }
                    }
                    break;
                // Adds to the list and refreshes the adapter only; unlike case 1 it does not clear
                // the input, scroll, store to the database or update the session.
                case 3:
                    ChatInfo chat = (ChatInfo) msg.obj;
                    if (chatInfos == null) {
                        chatInfos = new ArrayList<>();
                    }
                    chatInfos.add(chat);
                    if (chatListAdapter == null) {
                        chatListAdapter = new ChatListAdapter(ChatActivity.this, chatInfos);
                        chat_list.setAdapter(chatListAdapter);
                    } else {
                        chatListAdapter.updateListView(chatInfos);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onRefresh() {
        if (chatInfos != null) {
            List<ChatInfo> infos = msgDao.queryMsg(Other, I, offset);
            Log.e("eeeeeeeeeeeeeeeee", "infos:" + infos.size());
            if (infos.size() <= 0) {
                chat_list.setSelection(0);
                chat_list.onRefreshCompleteHeader();
            } else {
                // Inserting at index 0 puts the older page above the rows already shown, keeping
                // the list in time order.
                chatInfos.addAll(0, infos);
                offset = chatInfos.size();
                chat_list.onRefreshCompleteHeader();
                chatListAdapter.notifyDataSetChanged();
                chat_list.setSelection(infos.size());
            }
        }
    }

    /**
     * Handles "action_msg" broadcasts in three ways: a presence change updates isAvailable, an
     * order update sets status and reruns initOrderInfo, and a chat message from the current peer
     * is appended to the list.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "setPresences" broadcast only refreshes isAvailable, which decides whether sends
            // also trigger a push.
            boolean setPresences = intent.getBooleanExtra("setPresences", false);
            if (setPresences) {
                isAvailable = MyXMPP.getInstance().isAvailable(Other);
            } else {
                // Broadcasts with "isCurrActivity" true come from updateSession on this screen;
                // they are ignored here so a local send does not add its message a second time.
                boolean isCurrActivity = intent.getBooleanExtra("isCurrActivity", false);
                if (!isCurrActivity) {
                    // The "status" extra defaults to -1, which matches no case in initOrderInfo,
                    // so a missing value only refreshes the header.
                    if (intent.getIntExtra("isOrder", -1) == 1) {
                        status = intent.getIntExtra("status", -1);
                        initOrderInfo(null);
                    } else {
                        String from = intent.getStringExtra("from");
                        if (!Tools.isEmpty(from)) {
                            // Messages from any other peer are left for other screens; only
                            // Other's messages join this list, and they are not written to the
                            // database or scrolled to here.
                            if (from.equals(Other)) {
                                if (chatInfos == null) {
                                    chatInfos = new ArrayList<>();
                                }
                                ChatInfo chatInfo = (ChatInfo) intent.getSerializableExtra("chatInfo");
                                chatInfos.add(chatInfo);
                                offset = chatInfos.size();
                                Log.e("eeeeeeeeeeeeee", "chatInfos:" + chatInfos.size());
                                if (chatListAdapter == null) {
                                    chatListAdapter = new ChatListAdapter(ChatActivity.this, chatInfos);
                                    chat_list.setAdapter(chatListAdapter);
                                } else {
                                    chatListAdapter.updateListView(chatInfos);
                                }

                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Receivers registered with a broadcast permission accept intents only from senders that hold
     * Constants.BROADCAST_PERMISSION.
     */
    public void registerBoradcastReceiver() {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("action_msg");
            //注册广播
            registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("eeeeeeeeeeeeeeeee", "--------------chat  onRestart");
        SharedPreferencesUtils.put(this, "chatPause", false);
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.cancel(Constants.NOTIFY_ID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("eeeeeeeeeeeeeeeee", "--------------chat  onNewIntent");
        initData(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferencesUtils.put(this, "chatPause", true);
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
        Log.e("eeeeeeeeeeeeeeeee", "--------------chat  onDestroy");
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * With an order, copies its seller fields, money, buyerMoney, ID and businessCode, derives
     * Other and rechecks presence; with null, reuses the fields already held, as after payment or
     * cancel. The header is then redrawn and status picks the outcome: 1 opens the rating dialog,
     * 2 returns to MainActivity, 3 finishes, and any other value keeps the chat open.
     */
    private void initOrderInfo(Order order) {
        if (order != null) {
            sellerId = order.getSellerId();
            Other = Tools.getOtherImName(this, sellerId, order.getSellerRegCityCode());
            ID = order.getId();
            businessCode = order.getBusinessCode();
            sellerRegCityCode = order.getSellerRegCityCode();
            sellerName = order.getSellerNickName();
            sellerHead = order.getSellerImg();
            money = order.getMoney();
            buyerMoney = order.getBuyerMoney();
            isAvailable = MyXMPP.getInstance().isAvailable(Other);
        }
        price.setText("￥" + money);
        name.setText(sellerName);
        loadHeadIcon(sellerHead);
        AlertDialog dialog_rating;
        Log.e("vvvvvvvvvvvvvvvvvvv", "gsellerRegCityCode:" + sellerRegCityCode);
        switch (status) {
            case 1:// 用户确认交易完成
                // msgDao.deleteAll and sessionDao.deleteAllSession take no peer argument; the
                // roster entry for Other is removed before the rating dialog appears.
                msgDao.deleteAll();
                sessionDao.deleteAllSession();
                MyXMPP.getInstance().removeRosterItem(Other);
                View view = LayoutInflater.from(this).inflate(R.layout.custom_alertdialog_rating, null);
                dialog_rating = DialogTool.createRatingDialog(this, view,
                        sellerName, sellerHead);
                // The dialog's views tagged 0 and 1 send comment values 1 and 2 to commentSeller;
                // the dialog stays open until that request succeeds.
                view.findViewWithTag(0)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commentSeller(1, dialog_rating);
                            }
                        });
                view.findViewWithTag(1)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commentSeller(2, dialog_rating);
                            }
                        });
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                mNotificationManager.cancel(Constants.NOTIFY_ID);
                break;
            case 2:// 交易取消，跳转回首页
                msgDao.deleteAll();
                sessionDao.deleteAllSession();
                MyXMPP.getInstance().removeRosterItem(Other);
                // finish() only schedules the close, so the notification cleanup below still runs
                // in this call.
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                finish();
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                mNotificationManager.cancel(Constants.NOTIFY_ID);
                break;
            // Clears data and the roster entry like the other cases but only closes this screen
            // without opening MainActivity.
            case 3:
                msgDao.deleteAll();
                sessionDao.deleteAllSession();
                MyXMPP.getInstance().removeRosterItem(Other);
                finish();
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                mNotificationManager.cancel(Constants.NOTIFY_ID);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_head:
            case R.id.btn_push:
                // The animations are loaded only when the click came from view_head.
                if (v.getId() == R.id.view_head) {
                    showAnima = AnimationUtils.loadAnimation(this,
                            R.anim.push_head_in);
                    hideAnima = AnimationUtils.loadAnimation(this,
                            R.anim.push_head_out);
                }
                // Collapsing hides view_price and pulls view_head up with a negative top margin:
                // for view_head a 132 dp block with -85 dp leaves 47 dp visible, for btn_push 122
                // dp with -75 dp also leaves 47 dp.
                if (isOpen) {
                    view_price.setVisibility(View.GONE);
                    isOpen = false;
                    RelativeLayout.LayoutParams params;
                    if (v.getId() == R.id.view_head) {
                        params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                Tools.dip2px(132));
                        params.topMargin = Tools.dip2px(-85);
                    } else {
                        params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                Tools.dip2px(122));
                        params.topMargin = Tools.dip2px(-75);
                    }
                    view_head.setLayoutParams(params);
                } else {
                    // Expanding uses fresh LayoutParams whose top margin is zero, which undoes the
                    // negative margin set when collapsing.
                    view_price.setVisibility(View.VISIBLE);
                    isOpen = true;
                    RelativeLayout.LayoutParams params;
                    if (v.getId() == R.id.view_head) {
                        params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                Tools.dip2px(132));
                    } else {
                        params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                Tools.dip2px(122));
                    }
                    view_head.setLayoutParams(params);
                }
                break;
            case R.id.btn_cancle_order:// 取消订单
                View view_cancle = LayoutInflater.from(this).inflate(
                        R.layout.custom_alertdialog, null);
                final AlertDialog dialog_cancle = DialogTool
                        .createDialog(this, view_cancle, R.string.cancle_order,
                                R.string.cancle_tip, R.string.sure_tip);
                // Only the view tagged 1 gets a listener here; it closes the dialog and starts
                // cancleOrder.
                view_cancle.findViewWithTag(1).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_cancle.dismiss();
                                cancleOrder();
                            }
                        });
                break;
            case R.id.user_icon:
                // Opens DetailActivity with the current sellerId under the "sellerID" extra.
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("sellerID", sellerId);
                startActivity(intent);
                break;
            case R.id.btn_end_order:// 结束订单
                final View view_pay = LayoutInflater.from(this).inflate(
                        R.layout.custom_alertdialog, null);
                // Alipay covers the gap when the balance is zero or below the price. With money 50
                // and buyerMoney 20, needAliPay is 30.0, result is "30.00" and payRequest receives
                // "30.00", while the dialog text shows 30.0. With buyerMoney 60 the else branch
                // calls payByAccount with "50.00".
                if (buyerMoney == 0 || buyerMoney < money) {
                    double needAliPay = money - buyerMoney;
                    final String result = String.format("%.2f", needAliPay);
                    Log.e("eeeeeeeeeeeeeee", "needAliPay：" + needAliPay + "   result:" + result);
                    String pay_content = getResources().getString(R.string.need_alipay) + needAliPay + getResources().getString(R.string.unit);
                    final AlertDialog dialog_pay = DialogTool
                            .createDialogString(this, view_pay, pay_content,
                                    R.string.cancle_tip, R.string.alipay_sure);
                    view_pay.findViewWithTag(1).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_pay.dismiss();
                                    payRequest(result);
                                }
                            });
                } else {
                    // Balance payment sends the full price, formatted with two decimals, for
                    // example 50 becomes "50.00".
                    final String result = String.format("%.2f", (double) money);
                    payByAccount(result);

                }
                break;
            case R.id.chat_type:// 切换语音与键盘
                // Selected means voice mode: the text field is hidden and focus moves to
                // view_focus so the keyboard closes. Clearing the selection restores the field,
                // gives it focus and opens the keyboard.
                if (chat_type.isSelected()) {
                    chat_type.setSelected(false);
                    chat_edit.setVisibility(View.VISIBLE);
                    view_focus.setFocusable(false);
                    view_focus.setFocusableInTouchMode(false);
                    view_focus.clearFocus();
                    chat_edit.setFocusable(true);
                    chat_edit.setFocusableInTouchMode(true);
                    chat_edit.requestFocus();
                    Tools.showKb(chat_edit);
                } else {
                    chat_type.setSelected(true);
                    chat_edit.setVisibility(View.GONE);
                    view_focus.setFocusable(true);
                    view_focus.setFocusableInTouchMode(true);
                    view_focus.requestFocus();
                    Tools.hideKb(ChatActivity.this);
                }
                break;
            case R.id.btn_add:// "+"附加功能按钮
                // Opening the extra panel moves focus to view_focus when the text field had it, so
                // the keyboard closes instead of covering the panel.
                if (view_add.getVisibility() == View.GONE) {
                    view_add.setVisibility(View.VISIBLE);
                    Log.e("eeeeeeeeeeeeee", "chat_edit.isFocused(:"+chat_edit.isFocused());
                    if (chat_edit.isFocused()) {
                        view_focus.setFocusable(true);
                        view_focus.setFocusableInTouchMode(true);
                        view_focus.requestFocus();
                        Tools.hideKb(ChatActivity.this);
                    }
                } else {
                    // Closing the panel always returns to keyboard mode: the field is shown and
                    // focused, chat_type is deselected and the keyboard opens.
                    view_add.setVisibility(View.GONE);
                    if (chat_edit.getVisibility() == View.GONE) {
                        chat_edit.setVisibility(View.VISIBLE);
                    }
                    view_focus.setFocusable(false);
                    view_focus.setFocusableInTouchMode(false);
                    view_focus.clearFocus();
                    chat_edit.setFocusable(true);
                    chat_edit.setFocusableInTouchMode(true);
                    chat_edit.requestFocus();
                    chat_type.setSelected(false);
                    Tools.showKb(chat_edit);
                }
                break;
            case R.id.btn_send:// 发送消息
                // Appending "" turns the Editable into a String; the field is cleared only in
                // handler case 1 after a successful send.
                sendMsgText(chat_edit.getText() + "");
                break;
            case R.id.view_album:// 选择图片来源
                // Deletes any old file at the upload path before a new image is picked, so a stale
                // image cannot be sent.
                imageFile = Tools.initUploadFile();
                if (imageFile != null) {
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                }
                view_add.setVisibility(View.GONE);
                View view = LayoutInflater.from(this).inflate(
                        R.layout.custom_dialog_upload_bottom, null);
                final AlertDialog dialog = DialogTool
                        .createUploadDialog(this, view);
                // Tag 0 opens the album through UploadImage.upload with 0; tag 1 asks for the
                // CAMERA permission with code 1, its first Runnable starting the camera through
                // UploadImage.upload with 1 and its second doing nothing.
                view.findViewWithTag(0).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                UploadImage.upload(ChatActivity.this, 0);
                            }
                        });
                view.findViewWithTag(1).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestPermission(1, Manifest.permission.CAMERA,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // 启动相机程序
                                                UploadImage.upload(ChatActivity.this, 1);
                                            }
                                        }, new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });

                            }
                        });
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    Log.e("eeeeeeeeeeeeee", "onActivityResult");
                    // For request code 1 only a "正在等待..." progress dialog is shown and kept in
                    // payProgressDialog.
                    payProgressDialog = DialogTool.createProgressDialog(ChatActivity.this, "正在等待...");
                }
                break;
                case Constants.REQUEST_CODE_PHOTO_ALBUM:
                    // 相册选择图片后
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // Reads the MediaStore DATA column to get a file path for the picked
                        // image. path stays null when the cursor is null, has no first row or
                        // lacks the column, and then nothing is compressed or sent.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        String path = null;
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            if (cursor.moveToFirst() && columnIndex >= 0) path = cursor.getString(columnIndex);
                            cursor.close();
                        }
                        Log.e("eeeeeeeeeeeeeeeeee", "path:" + path);
                        if (path != null) {
                            // 压缩图片
                            comp(path);
                        }
                    }
                    break;
                case Constants.REQUEST_CODE_PHOTO_GRAPH:
                    // 相机拍照后
                    imageFile = Tools.initUploadFile();
                    Log.e("eeeeeeeeeeeeeeeeee", "imageFile:" + imageFile);
                    comp(imageFile.getPath());
                    break;
                default:
                    break;
            }
        }
    }

    //压缩图片
    private void comp(final String path) {
        // Decodes and writes the image on a new thread, then posts code 0 so uploadImage runs on
        // the main thread. The first decode reads only the size; the second decodes with a sample
        // size chosen from it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // 只读取图片尺寸
                newOpts.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
                newOpts.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel and has no alpha channel.
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                float hh = 800f;// 这里设置高度为800f
                float ww = 480f;// 这里设置宽度为480f
                // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
                int be = 1;// be=1表示不缩放
                // Landscape images scale by width against 480, portrait ones by height against
                // 800, rounded to the nearest whole number. A 3000x2000 image gives rint(6.25) =
                // 6; a 1000x4000 one gives 5; a 700x1000 one gives rint(1.25) = 1, no
                // downsampling. Square images take neither branch and stay at 1. The decoder may
                // round the sample size down to a power of two.
                if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                    be = (int) Math.rint(newOpts.outWidth / ww);
                } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
                    be = (int) Math.rint(newOpts.outHeight / hh);
                }
                // Keeps inSampleSize at least 1 before it is applied.
                if (be <= 0)
                    be = 1;
                newOpts.inSampleSize = be;
                Log.e("eeeeeeeeeeee", "图片压缩倍数be:" + be);
                bitmap = BitmapFactory.decodeFile(path, newOpts);
                // 按图片旋转角度纠正方向
                int digree = Tools.getImageDigree(path);
                if (digree != 0 && bitmap != null) {
                    Matrix m = new Matrix();
                    m.postRotate(digree);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
                // Dimensions are taken after rotation, so image messages carry the size as
                // displayed; when decoding fails, the previous values stay.
                if (bitmap != null) {
                    height = bitmap.getHeight();
                    width = bitmap.getWidth();
                }
                // 存入文件
                File file = Tools.initUploadFile();
                // saveBitmap does nothing for a null bitmap, and code 0 is posted either way, so
                // uploadImage still runs.
                saveBitmap(bitmap, file);
                handler.obtainMessage(0).sendToTarget();
            }
        }).start();
    }


    /**
     * 将Bitmap写入本地
     *
     * @param b
     */
    public void saveBitmap(Bitmap b, File mfile) {
        if (null != mfile && null != b) {
            try {
                if (mfile.exists()) {
                    mfile.delete();
                }
                mfile.createNewFile();
                OutputStream outStream = new FileOutputStream(mfile);
                b.compress(
                        Bitmap.CompressFormat.JPEG, 90,
                        outStream);
                outStream.flush();
                outStream.close();

            } catch (FileNotFoundException e) {
                Log.w("ImageFileCache", "FileNotFoundException");
            } catch (IOException e) {
                Log.w("ImageFileCache", "IOException");
            }
        }
    }

    /**
     * Sends imageFile as the multipart "file" field. On "SUCCESS", the "data" value is passed to
     * sendMsgImage and the local file is deleted. The progress dialog is closed in onFinish, which
     * follows success or failure.
     */
    private void uploadImage() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool.createProgressDialog(
                ChatActivity.this, "正在发送...");
        RequestParams params = new RequestParams();
        try {
            params.put("file", imageFile);
        } catch (FileNotFoundException e) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_file_fail,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            progressDialog.dismiss();
            return;
        }
        HttpUtil.post(new Constants().sendImage, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        Log.e("eeeeeeeeeeee", "sendImage onSuccess--jsonObject:"
                                + jsonObject);
                        try {
                            // A response without "responsecode" or "data" throws JSONException,
                            // which is caught, so nothing is sent and no message is shown.
                            if (!jsonObject.getString("responsecode").equals("SUCCESS")) {
                                MyToast.makeTextAnim(ChatActivity.this,
                                        R.string.sendimage_fail,
                                        Toast.LENGTH_SHORT, R.style.PopToast)
                                        .show();
                            } else {
                                String URL = jsonObject.getString("data");
                                sendMsgImage(URL);
                                imageFile.delete();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("eeeeeeeeeeee", "sendImage onFailure--throwable:"
                                + throwable);
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.getData_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }
                });
    }

    /*********************************** 网络通讯部分 ******************************/
    /**
     * 创建订单
     */
    private void createOrder() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        // money is set to 1 before the request is built, so both the "money" parameter and the key
        // use 1.
        money=1;
        JsonUtil jsonUtil = new JsonUtil(this);
        RequestParams params = new RequestParams();
        String head = jsonUtil.httpHeadToJson(this);
        params.put("head", head);
        params.put("sellerId", sellerId);
        params.put("buyerId", buyerId);
        params.put("money", money);
        params.put("sellerNickName", sellerName);
        params.put("buyerNickName", buyerName);
        params.put("sellerRegCityCode", sellerRegCityCode);
        params.put("buyerRegCityCode", buyerRegCityCode);
        // key is Tools.md5 of these fields in this order plus "meet". With money 1, sellerId 7,
        // seller code "A", seller name "S", buyerId 9, buyer code "B" and buyer name "N", the
        // input is "17AS9BN" followed by "meet".
        String string = "" + money + sellerId + sellerRegCityCode +  sellerName + buyerId + buyerRegCityCode +  buyerName + "meet";
        String key = Tools.md5(string);
        params.put("key", key);
        HttpUtil.post(new Constants().createOrder, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        Log.e("eeeeeeeeeeee", "createOrder onSuccess--jsonObject:"
                                + jsonObject);
                        // When Tools.jsonResult returns true, the handler stops here; this request
                        // passes no progress dialog to it.
                        if (Tools.jsonResult(ChatActivity.this, jsonObject, null)) {
                            return;
                        }
                        MyXMPP.getInstance().addRosterItem(Other, Other, null);
                        sendMsgText("hi~");
                        String dataCollection;
                        try {
                            dataCollection = jsonObject.getString("dataCollection");
                            if (dataCollection != null && dataCollection.length() != 0) {
                                Order order = jsonUtil.jsonToOrder(dataCollection);
                                if (order != null && order.getBusinessCode() != null) {
                                    status = order.getStatus();
                                    initOrderInfo(order);
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("eeeeeeeeeeee", "createOrder onFailure--throwable:"
                                + throwable);
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.getData_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }


    /**
     * 查询买家订单
     */
    private void getBuyerOrderInfo() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool
                .createProgressDialog(ChatActivity.this, "正在请求...");
        JsonUtil jsonUtil = new JsonUtil(this);
        RequestParams params = new RequestParams();
        String head = jsonUtil.httpHeadToJson(this);
        params.put("head", head);
        params.put("buyerRegCityCode", buyerRegCityCode);
        params.put("buyerId", buyerId);
        HttpUtil.post(new Constants().getBuyerUnCommentOrder, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        Log.e("eeeeeeeeeeee", "getBuyerUnCommentOrder onSuccess--jsonObject:"
                                + jsonObject);
                        // The progress dialog is passed to Tools.jsonResult here; onFinish
                        // dismisses it as well.
                        if (Tools.jsonResult(ChatActivity.this, jsonObject, progressDialog)) {
                            return;
                        }
                        String dataCollection;
                        try {
                            dataCollection = jsonObject.getString("dataCollection");
                            // Android's org.json returns a JSON null from getString as the text
                            // "null", so that text is treated like an empty answer.
                            if (dataCollection != null && !dataCollection.equals("null") && dataCollection.length() != 0) {
                                Order order = jsonUtil.jsonToOrder(dataCollection);
                                // An order without a business code is ignored, and the screen
                                // keeps its current state.
                                if (order != null && order.getBusinessCode() != null) {
                                    status = order.getStatus();
                                    initOrderInfo(order);
                                }
                            } else {
                                status=2;
                                initOrderInfo(null);
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("eeeeeeeeeeee", "getBuyerUnCommentOrder onFailure--throwable:"
                                + throwable);
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.getData_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * 取消订单
     */
    private void cancleOrder() {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool
                .createProgressDialog(ChatActivity.this, "正在请求...");
        JsonUtil jsonUtil = new JsonUtil(this);
        RequestParams params = new RequestParams();
        String head = jsonUtil.httpHeadToJson(this);
        params.put("head", head);
        params.put("sellerId", sellerId);
        params.put("sellerRegCityCode", sellerRegCityCode);
        params.put("buyerId", buyerId);
        params.put("buyerRegCityCode", buyerRegCityCode);
        params.put("orderId", ID);
        // Key order here is seller code, seller id, buyer code, buyer id, ID, then "meet",
        // different from createOrder's order.
        String string = sellerRegCityCode + sellerId + buyerRegCityCode + buyerId + ID + "meet";
        String key = Tools.md5(string);
        params.put("key", key);
        HttpUtil.post(new Constants().cancelOrder, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        Log.e("eeeeeeeeeeee", "cancelOrder onSuccess--jsonObject:"
                                + jsonObject);
                        if (Tools.jsonResult(ChatActivity.this, jsonObject, null)) {
                            return;
                        }
                        status = 2;
                        initOrderInfo(null);
                        sendOrder();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("eeeeeeeeeeee", "cancelOrder onFailure--throwable:"
                                + throwable);
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.getData_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * 发起支付宝支付
     *
     */
    private void payRequest(String payMoney) {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool
                .createProgressDialog(ChatActivity.this, "正在请求...");
        JsonUtil jsonUtil = new JsonUtil(this);
        RequestParams params = new RequestParams();
        String head = jsonUtil.httpHeadToJson(this);
        params.put("head", head);
        params.put("sellerId", sellerId);
        params.put("sellerRegCityCode", sellerRegCityCode);
        params.put("buyerId", buyerId);
        params.put("buyerRegCityCode", buyerRegCityCode);
        params.put("orderId", ID);
        params.put("price", payMoney);
        // Same fields as the cancel key plus payMoney, ending with "order" instead of "meet";
        // payMoney goes in as the formatted text, such as "30.00".
        String string = sellerRegCityCode + sellerId + buyerRegCityCode + buyerId + ID + payMoney + "order";
        String key = Tools.md5(string);
        params.put("key", key);
        HttpUtil.post(new Constants().payRequest, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        Log.e("eeeeeeeeeeee", "payRequest onSuccess--jsonObject:"
                                + jsonObject);
                        if (Tools.jsonResult(ChatActivity.this, jsonObject, null)) {
                            return;
                        }
                        String dataCollection;
                        try {
                            dataCollection = jsonObject.getString("dataCollection");
                            if (dataCollection != null && !dataCollection.equals("null") && dataCollection.length() != 0) {
                                // An empty or "null" dataCollection starts no payment and shows no
                                // message; the progress dialog still closes in onFinish.
                                final String orderInfo = dataCollection;
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(
                                                ChatActivity.this);
                                        String result = alipay.pay(orderInfo, true);
                                        Log.e("eeeeeeeeeeee", "payRequest result:" + result);
                                        handler.obtainMessage(2, result).sendToTarget();
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("eeeeeeeeeeee", "payRequest onFailure--throwable:"
                                + throwable);
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.getData_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * 余额支付
     *
     * @param payMoney
     */
    private void payByAccount(String payMoney) {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        final ProgressDialog progressDialog = DialogTool
                .createProgressDialog(ChatActivity.this, "正在请求...");
        JsonUtil jsonUtil = new JsonUtil(this);
        RequestParams params = new RequestParams();
        String head = jsonUtil.httpHeadToJson(this);
        params.put("head", head);
        params.put("sellerId", sellerId);
        params.put("sellerRegCityCode", sellerRegCityCode);
        params.put("buyerId", buyerId);
        params.put("buyerRegCityCode", buyerRegCityCode);
        params.put("orderId", ID);
        params.put("price", payMoney);
        String string = sellerRegCityCode + sellerId + buyerRegCityCode + buyerId + ID + payMoney + "order";
        String key = Tools.md5(string);
        params.put("key", key);
        HttpUtil.post(new Constants().payByAccount, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        Log.e("eeeeeeeeeeee", "payByAccount onSuccess--jsonObject:"
                                + jsonObject);
                        if (Tools.jsonResult(ChatActivity.this, jsonObject, null)) {
                            return;
                        }
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.pay_succ, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                        status = 1;
                        initOrderInfo(null);
                        sendOrder();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("eeeeeeeeeeee", "payByAccount onFailure--throwable:"
                                + throwable);
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.getData_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * 评价商家
     *
     * @param comment
     * @param dialog
     */
    private void commentSeller(int comment, final AlertDialog dialog) {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        JsonUtil jsonUtil = new JsonUtil(this);
        RequestParams params = new RequestParams();
        String head = jsonUtil.httpHeadToJson(this);
        params.put("head", head);
        params.put("sellerId", sellerId);
        params.put("sellerRegCityCode", sellerRegCityCode);
        params.put("buyerId", buyerId);
        params.put("buyerRegCityCode", buyerRegCityCode);
        params.put("comment", comment);
        // The rating value sits between buyerId and "meet" in the key input.
        String string = sellerRegCityCode + sellerId + buyerRegCityCode + buyerId + comment + "meet";
        String key = Tools.md5(string);
        params.put("key", key);
        HttpUtil.post(new Constants().commentSeller, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        Log.e("eeeeeeeeeeee", "commentSeller onSuccess--jsonObject:"
                                + jsonObject);
                        if (Tools.jsonResult(ChatActivity.this, jsonObject, null)) {
                            return;
                        }
                        dialog.dismiss();
                        Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("eeeeeeeeeeee", "commentSeller onFailure--throwable:"
                                + throwable);
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.getData_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 发送推送
     */
    private void send(String content) {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return;
        }
        RequestParams params = new RequestParams();
        JsonUtil jsonUtil = new JsonUtil(this);
        String head = jsonUtil.httpHeadToJson(this);
        params.put("head", head);
        params.put("id", Other);
        params.put("msg_type", 1);
        params.put("msg", content);
        // The key is Tools.md5 of Other, "1" and the content joined in that order.
        String string = Other + "1" + content;
        String key = Tools.md5(string);
        params.put("key", key);
        HttpUtil.post(new Constants().send, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonObject) {
                        Log.e("eeeeeeeeeeee", "send onSuccess--jsonObject:"
                                + jsonObject);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("eeeeeeeeeeee", "send onFailure--throwable:"
                                + throwable);
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.getData_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 发送消息
     */
    void sendMsgText(final String content) {
        final ChatInfo chatInfo = getChatInfoTo(content, "text");
        if (chatInfo == null) {
            return;
        }
        final String message = jsonUtil.chatInfoToString(chatInfo);
        Log.e("eeeeeeeeeeeeeee", "发送的message:" + message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Other is read when the thread runs, not when this method is called.
                    boolean result = MyXMPP.getInstance().sendMessage(message, Other);
                    if (result) {
                        handler.obtainMessage(1, chatInfo).sendToTarget();
                    } else {
                        // A toast needs a Looper on the thread that creates it, so one is prepared
                        // on this worker thread.
                        Looper.prepare();
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.send_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    Looper.prepare();
                    MyToast.makeTextAnim(ChatActivity.this,
                            R.string.send_fail, Toast.LENGTH_SHORT,
                            R.style.PopToast).show();
                    Looper.loop();
                }
            }
        }).start();
    }

    /**
     * 发送图片消息
     */
    void sendMsgImage(String URL) {
        final   ChatInfo chatInfo = getChatInfoTo(URL, "image");
        if (chatInfo == null) {
            return;
        }
        final String message = jsonUtil.chatInfoToString(chatInfo);
        Log.e("eeeeeeeeeeeeeee", "发送的message:" + message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = MyXMPP.getInstance().sendMessage(message, Other);
                    if (result) {
                        handler.obtainMessage(1, chatInfo).sendToTarget();
                    } else {
                        Looper.prepare();
                        MyToast.makeTextAnim(ChatActivity.this,
                                R.string.send_fail, Toast.LENGTH_SHORT,
                                R.style.PopToast).show();
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    Looper.prepare();
                    MyToast.makeTextAnim(ChatActivity.this,
                            R.string.send_fail, Toast.LENGTH_SHORT,
                            R.style.PopToast).show();
                    Looper.loop();
                }
            }
        }).start();
    }

    /**
     * Holds the last order command built by sendOrder, {"msg_type":"order","status":status}, which
     * the worker thread then sends.
     */
    JSONObject jsonObject;// 命令内容
    /**
     * Sends the current status to Other through MyXMPP.sendOrder on a new thread; it is not added
     * to the list or stored locally.
     */
    private void sendOrder() {
        try {
            jsonObject = new JSONObject();
            jsonObject.put("msg_type", "order");
            jsonObject.put("status", status);
        } catch (JSONException e) {
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyXMPP.getInstance().sendOrder(jsonObject.toString(), Other);
                } catch (XMPPException e) {
                    e.printStackTrace();
                    Looper.prepare();
                    MyToast.makeTextAnim(ChatActivity.this,
                            R.string.send_fail, Toast.LENGTH_SHORT,
                            R.style.PopToast).show();
                    Looper.loop();
                }
            }
        }).start();
    }

    /**
     * 构造一个自己发送的消息
     *
     * @param message
     * @return
     */
    private ChatInfo getChatInfoTo(String message, String msgType) {
        if (!netWork.isNetworkConnected()) {
            MyToast.makeTextAnim(ChatActivity.this, R.string.no_network,
                    Toast.LENGTH_SHORT, R.style.PopToast).show();
            return null;
        }
        ChatInfo msg;
        String time = sd.format(new Date());
        msg = new ChatInfo();
        msg.setFromUser(I);
        msg.setToUser(Other);
        msg.setMsg_type(msgType);
        msg.setIsComing(1);
        msg.setDate(time);
        msg.setSellerId(sellerId);
        msg.setBuyerName(buyerName);
        msg.setBuyerHead(buyerHead);
        msg.setBuyerRegCityCode(buyerRegCityCode);
        msg.setPrice(money);
        msg.setSellerName(sellerName);
        msg.setSellerHead(sellerHead);
        switch (msgType) {
            case "image":
                msg.setContent(message);
                msg.setHeight(height);
                msg.setWidth(width);
                break;
            case "text":
                msg.setContent(message);
                break;
            case "card":
                msg.setContent(message);
                break;
            case "voice":
                break;
            case "order":
                msg.setStatus(status);
                msg.setContent(message);
                break;
            default:
                break;
        }
        return msg;
    }

    void updateSession(String type, String content) {
        Session session = new Session();
        session.setFrom(Other);
        session.setTo(I);
        session.setNotReadCount(0);
        session.setTime(sd.format(new Date()));
        session.setType(type);
        session.setSellerId(sellerId);
        session.setName(buyerName);
        session.setHeadURL(buyerHead);
        switch (type) {
            case "image":
                session.setContent("[图片]");
                break;
            case "text":
                session.setContent(content);
                break;
            case "card":
                session.setContent("[名片]");
                break;
            case "voice":
                session.setContent("[语音]");
                break;
            default:
                break;
        }
        if (sessionDao.isContent(Other, I)) {
            sessionDao.updateSession(session);
        } else {
            sessionDao.insertSession(session);
        }
        //发送刷新缓存广播
        Intent intent = new Intent("action_msg");
        intent.putExtra("isCurrActivity", true);
        sendBroadcast(intent);
    }

    /* TextWatcher */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!Tools.isEmpty(s + "")) {
                if (btn_send.getVisibility() == View.GONE) {
                    btn_send.setVisibility(View.VISIBLE);
                }
                if (btn_add.getVisibility() == View.VISIBLE) {
                    btn_add.setVisibility(View.GONE);
                }
            } else {
                if (btn_send.getVisibility() == View.VISIBLE) {
                    btn_send.setVisibility(View.GONE);
                }
                if (btn_add.getVisibility() == View.GONE) {
                    btn_add.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /* OnFocusChangeListener */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && view_add.getVisibility() == View.VISIBLE) {
                view_add.setVisibility(View.GONE);
            }
        }
    };

    /* OnTouchListener */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Tools.hideKb(ChatActivity.this);
            if (view_add.getVisibility() == View.VISIBLE) {
                view_add.setVisibility(View.GONE);
            }
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (view_add.getVisibility() == View.VISIBLE) {
                view_add.setVisibility(View.GONE);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
