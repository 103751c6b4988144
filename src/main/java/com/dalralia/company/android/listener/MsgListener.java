/*
 * Handles incoming Smack chat messages whose bodies are JSON. An "order" message only triggers an
 * "action_msg" broadcast carrying its status; any other message is parsed into a ChatInfo, stamped
 * with the local time and the sender and receiver names, stored through ChatMsgDao, and summarized
 * into a Session that is updated or inserted through SessionDao before being broadcast. The
 * "chatPause" preference then decides between posting a notification and a short vibration. Any
 * exception is printed and that message is dropped.
 */
package com.dalralia.company.android.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dalralia.company.android.R;
import com.dalralia.company.android.bean.ChatInfo;
import com.dalralia.company.android.bean.Session;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.db.ChatMsgDao;
import com.dalralia.company.android.db.SessionDao;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.view.activity.ChatActivity;
import com.dalralia.company.android.view.activity.Chat_S_Activity;
import com.dalralia.company.android.view.activity.MyApplication;
import com.dalralia.company.android.view.activity.WelcomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class MsgListener implements ChatMessageListener {

    private JsonUtil jsonUtil;
    private ChatMsgDao msgDao;
    private SessionDao sessionDao;
    private Context context;
    private Vibrator vibrator;
    private NotificationManager mNotificationManager;
    PendingIntent pendingIntent;
    private Notification mNotification;
    /**
     * Month-day and hour-minute only, with no year or seconds, so messages received in the same
     * minute share one stamp.
     */
    private SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm");

    public MsgListener(Context context) {
        this.context = context;
        this.jsonUtil = new JsonUtil(context);
        msgDao = new ChatMsgDao(context);
        sessionDao = new SessionDao(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mNotificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void processMessage(Chat chat, Message message) {

        try {
            String msgBody = message.getBody();
            Log.e("eeeeeeeeeeeeeeee","收到消息message" + message.toXML());
            // TextUtils.isEmpty also covers a null body, so bodiless packets are ignored without
            // reaching the JSON parser.
            if (!TextUtils.isEmpty(msgBody)) {

                String time = sd.format(new Date());
                // Keeps only the part before '@' of each address, e.g. "10000@host/res" becomes
                // "10000"; these short names key the stored session.
                String from = message.getFrom().split("@")[0];
                String to = message.getTo().split("@")[0];
                // A non-JSON body or a missing "msg_type" key throws JSONException, which the
                // outer catch swallows.
                JSONObject dataJson = new JSONObject(msgBody);
                String msg_type = dataJson.getString("msg_type");
                // Order messages are not stored; only their integer status is forwarded, and a
                // missing or non-numeric status throws.
                if (msg_type.equals("order")) {
                    Intent mIntent = new Intent("action_msg");
                    int status = dataJson.getInt("status");
                    mIntent.putExtra("isOrder", 1);
                    mIntent.putExtra("status", status);
                    context.sendBroadcast(mIntent);
                } else {
                    // The same body is parsed a second time, this time by Gson into the full
                    // ChatInfo bean.
                    ChatInfo chatInfo = jsonUtil.jsonToChatInfo(msgBody);
                    if (chatInfo != null) {
                        Log.e("eeeeeeeeeeeeeee", "---收到消息 content:" + chatInfo.getContent() + "--type:" + chatInfo.getMsg_type());
                        chatInfo.setDate(time);
                        chatInfo.setIsReaded("1");
                        chatInfo.setFromUser(from);
                        chatInfo.setToUser(to);
                        chatInfo.setIsComing(0);
                        Session session = new Session();
                        session.setFrom(from);
                        session.setTo(to);
                        session.setPrice(chatInfo.getPrice());
                        session.setFromAdCode(chatInfo.getBuyerRegCityCode());
                        boolean chatOnline= (boolean) SharedPreferencesUtils.get(context, "chatOnline", false);
                        Log.e("eeeeeeeeeeeeeeeee","chatOnline:"+chatOnline);
                        // The count is set to 1 or 0 here, not added to a running total.
                        if (!chatOnline) {
                            session.setNotReadCount(1);
                        } else {
                            session.setNotReadCount(0);
                        }
                        session.setTime(chatInfo.getDate());
                        session.setType(chatInfo.getMsg_type());
                        session.setSellerId(chatInfo.getSellerId());
                        // Concatenating with "" turns a missing value into a string, so only an
                        // exact "b" selects the seller's name and avatar; anything else shows the
                        // buyer's.
                        if (("" + SharedPreferencesUtils.get(context, "clientType", "")).equals("b")) {
                            session.setName(chatInfo.getSellerName());
                            session.setHeadURL(chatInfo.getSellerHead());
                        } else {
                            session.setName(chatInfo.getBuyerName());
                            session.setHeadURL(chatInfo.getBuyerHead());
                        }
                        // Any type other than text, image or card, including an unknown one, gets
                        // the voice placeholder.
                        if (chatInfo.getMsg_type().equals("text")) {
                            session.setContent("" + chatInfo.getContent());
                        } else if (chatInfo.getMsg_type().equals("image")) {
                            session.setContent("[图片]");
                        } else if (chatInfo.getMsg_type().equals("card")) {
                            session.setContent("[名片]");
                        } else {
                            session.setContent("[语音]");
                        }
                        // The message is saved and the session upserted for the from/to pair
                        // before the broadcast, so receivers can read fresh data.
                        msgDao.insert(chatInfo);
                        if (sessionDao.isContent(from, to)) {
                            sessionDao.updateSession(session);
                        } else {
                            sessionDao.insertSession(session);
                        }
                        Intent mIntent = new Intent("action_msg");
                        mIntent.putExtra("from", from);
                        mIntent.putExtra("chatInfo", chatInfo);
                        context.sendBroadcast(mIntent);

                        // Defaults to true, so when the preference was never written a
                        // notification is posted; otherwise only a 500 ms vibration is given.
                        boolean chatPause= (boolean) SharedPreferencesUtils.get(context, "chatPause", true);
                        if(chatPause){
                            showNotice(session);
                        }else{
                            vibrator.vibrate(500);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotice(Session session) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder
                .setContentTitle(context.getResources().getString(R.string.app_name)) // 设置通知栏标题
                .setContentText(session.getContent())
                .setAutoCancel(true)
                .setTicker(session.getContent()) // 通知首次出现在通知栏，带上升动画效果的
                .setContentIntent(getDefalutIntent(session))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND) // 设置通知铃声
                .setSmallIcon(R.mipmap.ic_notiy);

        Notification notification = mBuilder.build();

        // Flags are added after build: a re-post under the same id while the notification is shown
        // does not alert again, and the LED blinks green, 500 ms on and 1000 ms off.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS; // 只提醒一次
        notification.ledARGB = Color.GREEN; // 设置指示灯颜色
        notification.ledOnMS = 500; // 亮的时间
        notification.ledOffMS = 1000; // 灭的时间
        // Fixed id NOTIFY_ID, shared with MyPushIntentService, so each new notification replaces
        // the previous one from either class.
        mNotificationManager.notify(Constants.NOTIFY_ID, notification);


    }

    // 获取PendingIntent
    public PendingIntent getDefalutIntent(Session session) {
        Intent intent;
        // If the app is not running, the tap opens WelcomeActivity with no extras. Otherwise
        // client type "b" opens ChatActivity with the sender, flagged as system when the sender is
        // "10000", and any other type opens Chat_S_Activity with the sender and the whole session.
        if (MyApplication.getContext().isAppRunning()) {
            if (("" + SharedPreferencesUtils.get(context, "clientType", "")).equals("b")) {
                Log.e("gggggggggggggggg", "---getDefalutIntent-");
                intent = new Intent(context, ChatActivity.class);
                if (session.getFrom().equals("10000")) {
                    intent.putExtra("system", true);
                }
                intent.putExtra("from", session.getFrom());
            } else {
                intent = new Intent(context, Chat_S_Activity.class);
                intent.putExtra("from", session.getFrom());
                intent.putExtra("session", session);
            }
        } else {
            intent = new Intent(context, WelcomeActivity.class);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity, so
        // an earlier notification carries the latest extras.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
