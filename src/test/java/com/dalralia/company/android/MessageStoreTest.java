/*
 * Feeds MsgListener hand-built chat messages under Robolectric and checks what ends up in the chat
 * and session tables, the notification, the vibrator and the broadcasts. It then opens a
 * system-message chat from its notification to check paging, and runs the push service with and
 * without a running task. setUp writes the same identity into shared preferences that ME spells
 * out. appRunning fakes a foreground MainActivity task where a test needs one.
 */
package com.dalralia.company.android;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.company.android.bean.ChatInfo;
import com.dalralia.company.android.bean.Session;
import com.dalralia.company.android.db.ChatMsgDao;
import com.dalralia.company.android.db.SessionDao;
import com.dalralia.company.android.listener.MsgListener;
import com.dalralia.company.android.service.MyPushIntentService;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.view.activity.ChatActivity;
import com.dalralia.company.android.view.activity.MainActivity;
import com.dalralia.company.android.view.activity.WelcomeActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the chat jobs (MsgListener branches, ChatMsgDao/SessionDao paging, order, unread counts) and job 25. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    /**
     * Spelled from client type b, area code 1101 and user id 2, the same values setUp writes, and
     * every message built by msg is addressed to this name.
     */
    private static final String ME = "b1101_2";
    private Context app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferencesUtils.put(app, "clientType", "b");
        SharedPreferencesUtils.put(app, "adCode", "1101");
        SharedPreferencesUtils.put(app, "userId", 2);
    }

    /**
     * The content is pasted into the JSON body unescaped, so it must not hold quotes or
     * backslashes; status is fixed at 2, which the order broadcast later reports.
     */
    private static Message msg(String from, String type, String content) {
        Message m = new Message(ME + "@im.example/Smack", Message.Type.chat);
        m.setFrom(from + "@im.example/Smack");
        m.setBody("{\"msg_type\":\"" + type + "\",\"content\":\"" + content + "\",\"status\":2,\"sellerName\":\"小美\"}");
        return m;
    }

    /**
     * Reads the text of the notification under id 144, the one id every test here checks.
     */
    private String notified() {
        return shadowOf(nm).getNotification(144).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void listenerStoresChatsCountsUnreadAndOnlyBroadcastsOrders() {
        MsgListener listener = new MsgListener(app);
        listener.processMessage(null, msg("s1101_1", "text", "一"));
        assertEquals("一", notified());
        // With chatPause false, the next text vibrates for 500 ms; at the end the notification
        // still shows the first text, so no later message reposted it under 144.
        SharedPreferencesUtils.put(app, "chatPause", false);
        listener.processMessage(null, msg("s1101_1", "text", "二"));
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Once chatOnline is set, the third text and the image are stored without adding to unread
        // counts: s1101_1 ends with 2 unread for three stored texts, and s1101_5 with 0.
        SharedPreferencesUtils.put(app, "chatOnline", true);
        listener.processMessage(null, msg("s1101_1", "text", "三"));
        listener.processMessage(null, msg("s1101_5", "image", "http://127.0.0.1/files/1.jpg"));
        // The order message is broadcast with isOrder 1 and the body's status, but it is not
        // stored: the table holds three rows, and the session content stays at the third text.
        listener.processMessage(null, msg("s1101_1", "order", ""));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(1, last.getIntExtra("isOrder", -1));
        assertEquals(2, last.getIntExtra("status", -1));
        assertEquals(3, new ChatMsgDao(app).queryMsg("s1101_1", ME, 0).size());
        List<Session> sessions = new SessionDao(app).queryAllSessions(ME);
        assertEquals(2, sessions.size());
        // Sessions come back newest first, so the image from s1101_5 is at index 0 and shows
        // placeholder content instead of its URL.
        assertEquals("[图片]", sessions.get(0).getContent());
        assertEquals(0, sessions.get(0).getNotReadCount());
        assertEquals("三", sessions.get(1).getContent());
        assertEquals(2, sessions.get(1).getNotReadCount());
        assertEquals("小美", sessions.get(1).getName());
        assertEquals(1, shadowOf(nm).size());
        assertEquals("一", notified());
    }

    private void appRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void systemMessagesOpenFromTheNotificationAndPageBack() {
        // The app is marked running before any message arrives, yet these chat messages still post
        // a notification, unlike the push in the last test.
        appRunning();
        MsgListener listener = new MsgListener(app);
        for (int i = 1; i <= 12; i++) listener.processMessage(null, msg("10000", "text", "通知" + i));
        // Messages from sender 10000 give a notification whose intent carries system=true, and the
        // ChatActivity opened with it shows the fixed title and hides the input area.
        Intent open = shadowOf(shadowOf(nm).getNotification(144).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("system", false));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("系统消息", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.view_edit).getVisibility());
        ListAdapter list = ((ListView) chat.findViewById(R.id.chat_list)).getAdapter();
        // The first page holds the newest 10 of 12 with the oldest on top, so item 9 is the
        // twelfth. One refresh prepends the remaining 2, and a second refresh changes nothing once
        // the history runs out.
        assertEquals(10, list.getCount());
        assertEquals("通知12", ((ChatInfo) list.getItem(9)).getContent());
        chat.onRefresh();
        assertEquals(12, list.getCount());
        assertEquals("通知1", ((ChatInfo) list.getItem(0)).getContent());
        chat.onRefresh();
        assertEquals(12, list.getCount());
    }

    /** Job 25: a push is shown as a notification (opening the app) only while the app is not running. */
    @Test
    public void pushNotifiesOnlyWhenAppNotRunning() {
        push("有人约你");
        assertEquals("有人约你", notified());
        Intent open = shadowOf(shadowOf(nm).getNotification(144).contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        appRunning();
        push("第二条");
        // With a running task, the second push posts nothing, so id 144 still holds the first
        // text.
        assertEquals("有人约你", notified());
    }

    private void push(String text) {
        Intent i = new Intent(app, MyPushIntentService.class)
                .putExtra("body", "{\"body\":{\"title\":\"约见\",\"text\":\"" + text + "\"}}");
        // Creates the service, then delivers the intent through onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(MyPushIntentService.class, i).create().startCommand(0, 1);
    }
}
