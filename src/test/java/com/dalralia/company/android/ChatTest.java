/*
 * Robolectric tests of chatting, cancelling and paying for an order, of the XMPP session and of
 * incoming messages. users registers a seller and then a buyer, and logs the buyer in through
 * MsfService into MyApplication.connection. If asked, it also logs the seller in with a separate
 * Smack connection whose collector receives whatever the buyer sends. openOrder goes through
 * DetailActivity's order button to the ChatActivity that it starts. tearDown disconnects both
 * connections and clears MyApplication.connection, so each test starts without a session.
 */
package com.dalralia.company.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalralia.company.android.bean.ChatInfo;
import com.dalralia.company.android.bean.Match;
import com.dalralia.company.android.bean.Session;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.db.ChatMsgDao;
import com.dalralia.company.android.db.SessionDao;
import com.dalralia.company.android.service.MsfService;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.util.MyXMPP;
import com.dalralia.company.android.view.activity.ChatActivity;
import com.dalralia.company.android.view.activity.DetailActivity;
import com.dalralia.company.android.view.activity.MainActivity;
import com.dalralia.company.android.view.activity.MyApplication;
import com.loopj.android.http.RequestParams;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.dalralia.company.android.TestServers.post;
import static com.dalralia.company.android.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10–12 (chat, cancel, pay), 23 (XMPP session) and 24 (incoming messages) against the stand-in and prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Context app;
    private int sellerId;
    /**
     * Each IM name is read through Tools.getImName right after that user registers, while the
     * user's data is still the one held in preferences.
     */
    private String sellerAd, sellerIm, buyerIm;
    private XMPPTCPConnection seller;
    private PacketCollector inbox;

    @Before
    public void setUp() throws Exception {
        app = TestServers.setUp();
    }

    @After
    public void tearDown() {
        if (seller != null) seller.disconnect();
        if (MyApplication.connection != null) MyApplication.connection.disconnect();
        // The connection is a static field, so clearing it keeps a later test from reusing this
        // test's session.
        MyApplication.connection = null;
    }

    /** A seller and a buyer; the buyer logged in through MsfService, the seller (if online) through Smack. */
    private void users(boolean sellerOnline) throws Exception {
        // The seller's id, city code, IM name and password are all read before the buyer's
        // registration replaces them in preferences.
        settle(TestServers.register("s", 0, "小美", TestServers.newPhone()));
        sellerId = (int) SharedPreferencesUtils.get(app, "userId", -1);
        sellerAd = "" + SharedPreferencesUtils.get(app, "adCode", "");
        sellerIm = Tools.getImName(app);
        String psd = "" + SharedPreferencesUtils.get(app, "psd", "");
        settle(TestServers.register("b", 1, "小王", TestServers.newPhone()));
        buyerIm = Tools.getImName(app);
        // Starting the service with isLogin set logs the buyer in. The wait below checks that the
        // authenticated user is the buyer and not the seller.
        Robolectric.buildService(MsfService.class, new Intent(app, MsfService.class).putExtra("isLogin", true))
                .create().startCommand(0, 1);
        waitUntil(() -> MyApplication.connection != null && MyApplication.connection.isAuthenticated()
                && MyApplication.connection.getUser().startsWith(buyerIm + "@"));
        if (!sellerOnline) return;
        // The seller connects as a plain Smack client on local port 5222 with security disabled,
        // using the password stored at registration.
        seller = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1").setPort(5222)
                .setServiceName("im.example").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(sellerIm, psd).build());
        seller.connect().login();
        // Only messages with a body are collected, so presence and other stanzas never reach
        // nextMsg.
        inbox = seller.createPacketCollector(MessageWithBodiesFilter.INSTANCE);
    }

    /** Takes the screen a registration goes on to off the started list. */
    private static void settle(Activity seventh) throws Exception {
        waitUntil(() -> shadowOf(seventh).getNextStartedActivity() != null);
    }

    /** The seller's next received message body, as JSON. */
    private JSONObject nextMsg() throws Exception {
        // Waits up to 10 seconds, and a null result means nothing arrived and fails the test.
        Message m = inbox.nextResult(10000);
        assertNotNull(m);
        return new JSONObject(m.getBody());
    }

    private void sellerSays(String text) throws Exception {
        Message m = new Message(buyerIm + "@im.example", Message.Type.chat);
        // The JSON body is assembled by hand, so text must not contain quotes or backslashes.
        m.setBody("{\"msg_type\":\"text\",\"content\":\"" + text + "\",\"sellerName\":\"小美\"}");
        seller.sendStanza(m);
    }

    /** Opens an order on the seller's detail page (as the match list does); returns the chat it starts. */
    private ChatActivity openOrder() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, order()).setup().get();
        // One row is expected at first: the greeting that opening the order sends.
        waitUntil(() -> list(chat) != null && list(chat).getCount() == 1);
        return chat;
    }

    /** Opens an order on the seller's detail page; returns the intent of the chat it starts. */
    private Intent order() throws Exception {
        Match m = new Match();
        m.setId(sellerId);
        m.setRegCityCode(sellerAd);
        m.setNickName("小美");
        // Price 100 is what the chat later shows as ￥100 and what the payment tests charge.
        m.setSellerPrice(100);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("match", m)).setup().get();
        detail.findViewById(R.id.btn_order).performClick();
        // started returns the intent that the detail page launched.
        Intent chat = TestServers.started(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat;
    }

    private static void pickFromAlbum(ChatActivity chat, Uri picked) {
        chat.findViewById(R.id.view_album).performClick();
        // Picks option 0 in the dialog opened by the album button, which is expected to start a
        // picker for a result.
        clickDialog(0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Feeds the picker's result back as if the user had chosen the given Uri.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A gallery row whose file holds a copy of the given one. */
    private Uri photo(File from) throws Exception {
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, from.getName());
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting the row lets the resolver assign a file path in DATA, and the copied bytes are
        // then written to that path.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        // The parent directory may not exist yet in the test file system.
        file.getParentFile().mkdirs();
        Files.copy(from.toPath(), file.toPath());
        return uri;
    }

    private static ListAdapter list(Activity chat) {
        return ((ListView) chat.findViewById(R.id.chat_list)).getAdapter();
    }

    private static String content(Activity chat, int i) {
        return ((ChatInfo) list(chat).getItem(i)).getContent();
    }

    private static void clickDialog(int tag) {
        // Dialog options are found by their Integer tag, such as 0 or 1, inside the latest
        // dialog's window.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    @Test
    public void chatSendReceiveAndResume() throws Exception {
        users(true);
        ChatActivity chat = openOrder();
        // Opening the order sends the greeting before anything the user types.
        assertEquals("hi~", nextMsg().getString("content"));
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("你好", nextMsg().getString("content"));
        waitUntil(() -> list(chat).getCount() == 2);
        sellerSays("在的");
        waitUntil(() -> list(chat).getCount() == 3);
        assertEquals("在的", content(chat, 2));
        // Refreshing is expected to leave the three rows in place.
        chat.onRefresh();
        assertEquals(3, list(chat).getCount());
        // A ChatActivity opened without extras is expected to restore the last order's price, name
        // and stored messages.
        ChatActivity resumed = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)).setup().get();
        waitUntil(() -> "￥100".equals(((TextView) resumed.findViewById(R.id.price)).getText().toString()));
        assertEquals("小美", ((TextView) resumed.findViewById(R.id.name)).getText().toString());
        assertEquals("你好", content(resumed, 1));
        assertEquals(3, list(resumed).getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageUploadAndPushWhileSellerOffline() throws Exception {
        // native graphics run in a sandbox with a backend of its own: its users get a city of their own on prosody
        SharedPreferencesUtils.put(app, "AMAP_LOCATION", "上海市,上海市,310101,31.2,121.5");
        users(false);
        // Standard output is redirected into log so the push lines can be matched, and finally
        // restores it even if an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            ChatActivity chat = openOrder();
            // a gallery that has no such row, then a file that is no picture: nothing is sent
            pickFromAlbum(chat, Uri.parse("content://gallery/1"));
            File text = new File(app.getCacheDir(), "text.jpg");
            Files.write(text.toPath(), "no picture".getBytes());
            pickFromAlbum(chat, photo(text));
            waitUntil(() -> app.getString(R.string.no_file_fail).equals(ShadowToast.getTextOfLatestToast()));
            File file = new File(app.getCacheDir(), "photo.jpg");
            // A blank 64×48 JPEG written with ImageIO is a valid picture, so this pick is uploaded
            // and appears as the second row.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
            pickFromAlbum(chat, photo(file));
            waitUntil(() -> list(chat).getCount() == 2);
            String url = content(chat, 1);
            // The row's content is the uploaded image's URL, and fetching it must succeed.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
            // With the seller offline, both the image URL and the earlier greeting are expected to
            // appear as push lines.
            waitUntil(() -> log.toString().contains("[push] to " + sellerIm + ": " + url));
            assertTrue(log.toString().contains("[push] to " + sellerIm + ": hi~"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void orderOpensInTheChatAlreadyShowingSystemMessages() throws Exception {
        users(true);
        // A chat is already open on system messages from 10000. The order then arrives through
        // onNewIntent and must switch the chat to the seller.
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("from", "10000").putExtra("system", true)).setup();
        open.newIntent(order());
        assertEquals("hi~", nextMsg().getString("content"));
        assertEquals("￥100", ((TextView) open.get().findViewById(R.id.price)).getText().toString());
        assertEquals("小美", ((TextView) open.get().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void cancelOrder() throws Exception {
        users(true);
        ChatActivity chat = openOrder();
        nextMsg();
        chat.findViewById(R.id.btn_cancle_order).performClick();
        // Option 1 in the confirmation dialog confirms the cancellation.
        clickDialog(1);
        TestServers.next(chat, MainActivity.class);
        JSONObject order = nextMsg();
        assertEquals("order", order.getString("msg_type"));
        // The order message carries status 2 after cancelling, compared with 1 after payment in
        // the test below.
        assertEquals(2, order.getInt("status"));
        // Cancelling also deletes the buyer's stored messages and leaves no uncommented order on
        // the server.
        assertTrue(new ChatMsgDao(app).queryMsgAll(buyerIm, 0).isEmpty());
        assertTrue(post(new Constants().getBuyerUnCommentOrder, new RequestParams()).isNull("dataCollection"));
    }

    @Test
    public void payFromBalanceAndRate() throws Exception {
        users(true);
        // Tops up the balance by 150. The trade number and notify URL are parsed out of the
        // recharge order string, and the notification is then posted as a successful trade.
        String trade = post(new Constants().zfbrecharge, new RequestParams("price", "150")).getString("dataCollection");
        Matcher no = Pattern.compile("out_trade_no=\"(\\w+)\".*notify_url=\"([^\"]+)\"").matcher(trade);
        assertTrue(no.find());
        post(no.group(2), new RequestParams("out_trade_no", no.group(1), "trade_status", "TRADE_SUCCESS"));
        ChatActivity chat = openOrder();
        nextMsg();
        // With 150 in the balance, the price of 100 is paid without any further payment step.
        chat.findViewById(R.id.btn_end_order).performClick();
        waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, nextMsg().getInt("status"));
        // Option 0 closes the rating dialog. Afterwards the seller's account is expected to show
        // 100 and a perfectPercent of 10000.
        clickDialog(0);
        TestServers.next(chat, MainActivity.class);
        JSONObject info = post(new Constants().getSerllerInfo, new RequestParams("usSeller", sellerId))
                .getJSONObject("dataCollection");
        assertEquals(100, info.getDouble("usMoney"), 0);
        assertEquals(10000, info.getInt("perfectPercent"));
    }

    @Test
    public void alipayWhenBalanceIsShort() throws Exception {
        // A freshly registered buyer has no balance, so the full 100.0 is requested through
        // Alipay.
        users(false);
        ChatActivity chat = openOrder();
        try {
            chat.findViewById(R.id.btn_end_order).performClick();
            TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
            assertEquals("余额不足，还需支付宝支付100.0元", ask.getText().toString());
            clickDialog(1);
            // The first attempt is expected to fail until setPaid(true) is called, and finally
            // resets the flag so other tests start unpaid.
            waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
            PayTask.setPaid(true);
            chat.findViewById(R.id.btn_end_order).performClick();
            clickDialog(1);
            waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
            // After a successful payment, the rating dialog names the seller.
            TextView rating = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rating_name);
            assertEquals("小美", rating.getText().toString());
        } finally {
            PayTask.setPaid(false);
        }
    }

    @Test
    public void xmppSession() throws Exception {
        users(true);
        MyXMPP xmpp = MyXMPP.getInstance();
        // Adding the seller to the roster should make her presence visible and broadcast an intent
        // with setPresences set.
        xmpp.addRosterItem(sellerIm, sellerIm, null);
        waitUntil(() -> xmpp.isAvailable(sellerIm));
        assertTrue(shadowOf(MyApplication.getContext()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getBooleanExtra("setPresences", false)));
        // Both calls are expected to return true, and the seller receives the two messages in the
        // order they were sent.
        assertTrue(xmpp.sendMessage("{\"msg_type\":\"text\",\"content\":\"hello\"}", sellerIm));
        assertTrue(xmpp.sendOrder("{\"msg_type\":\"order\",\"status\":1}", sellerIm));
        assertEquals("hello", nextMsg().getString("content"));
        assertEquals(1, nextMsg().getInt("status"));
        xmpp.removeRosterItem(sellerIm);
        // Roster entries are keyed by the bare JID, which is the IM name plus @im.example.
        waitUntil(() -> Roster.getInstanceFor(MyApplication.connection).getEntry(sellerIm + "@im.example") == null);
    }

    @Test
    public void incomingMessageStoredAndNotified() throws Exception {
        users(true);
        sellerSays("在吗");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 144 is where the incoming chat message is expected to be posted.
        waitUntil(() -> shadowOf(nm).getNotification(144) != null);
        assertEquals("在吗", shadowOf(nm).getNotification(144).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The same message is also expected in the message store, and a session for it should show
        // the seller's name with one unread message.
        assertEquals("在吗", new ChatMsgDao(app).queryMsg(sellerIm, buyerIm, 0).get(0).getContent());
        Session session = new SessionDao(app).queryAllSessions(buyerIm).get(0);
        assertEquals("小美", session.getName());
        assertEquals(1, session.getNotReadCount());
    }
}
