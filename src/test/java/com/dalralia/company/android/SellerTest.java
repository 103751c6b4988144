/*
 * Drives the seller side of the app end to end under Robolectric: registration, the message list
 * and chat, editing her profile, her own detail page, logout and exit. Every test starts from
 * TestServers.setUp, which points the app's settings at HTTP and XMPP servers on 127.0.0.1. The
 * chat tests also log a buyer in over a Smack connection that the test owns, and her received
 * message bodies collect in toBuyer. Screens advance by clicking a button and then building,
 * through next, whichever activity the previous screen started, so each step depends on the click
 * before it.
 */
package com.dalralia.company.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.dalralia.company.android.bean.*;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.db.*;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.service.MsfService;
import com.dalralia.company.android.tools.*;
import com.dalralia.company.android.view.activity.*;
import com.dalralia.company.android.widget.NineGridlayout;
import com.loopj.android.http.*;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dalralia.company.android.TestServers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SellerTest {
    /**
     * The buyer's XMPP connection, created only by buyerAndSeller; tests that call seller alone
     * leave it null, hence the null check in tearDown.
     */
    private XMPPTCPConnection buyer;
    /**
     * Smack's listener thread appends to this list while the test thread polls it inside
     * waitUntil, so a thread-safe list is used.
     */
    private final List<String> toBuyer = new CopyOnWriteArrayList<>();
    /**
     * IM account names read through Tools.getImName right after each registration; sellerIm also
     * forms the address the buyer chats to.
     */
    private String buyerIm, sellerIm;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the app's settings point at the local servers; the backend
        // itself is started only on the first call.
        TestServers.setUp();
    }

    @After
    public void tearDown() {
        if (buyer != null) buyer.disconnect();
        // MyApplication.connection is the app's shared XMPP session, opened by MsfService in
        // buyerAndSeller; it is closed here as well as the buyer's so no session stays logged in
        // after a test.
        if (MyApplication.connection != null) MyApplication.connection.disconnect();
    }

    private static Main_S_Activity seller() throws Exception {
        // Registers a new seller (userType "s", sex 2) under a fresh phone number and returns the
        // main screen that the code screen opens; next fails if a different activity is started.
        return next(register("s", 2, "小美", newPhone()), Main_S_Activity.class);
    }

    private static ProfileActivity profile(Main_S_Activity main) throws Exception {
        main.findViewById(R.id.btn_profile).performClick();
        ProfileActivity profile = next(main, ProfileActivity.class);
        // The nickname is filled in later than the click, so the helper polls until it shows the
        // registered name before handing the screen on.
        waitUntil(() -> "小美".equals(text(profile, R.id.nickname)));
        return profile;
    }

    /**
     * Creates a temp file holding one byte, so uploads can be told apart later; file(".mp4", 3)
     * gives a file whose only content is {3}, which editInfo reads back from the server.
     */
    private static File file(String suffix, int content) throws IOException {
        File f = File.createTempFile("test", suffix);
        Files.write(f.toPath(), new byte[]{(byte) content});
        return f;
    }

    /** A buyer logged in over Smack by the test, then a seller logged in by her MsfService; returns her main screen. */
    private Main_S_Activity buyerAndSeller() throws Exception {
        // The buyer registers first and her IM name and password are read before seller() runs,
        // because the seller's registration writes the same preference keys.
        RegSeventhActivity b = register("b", 1, "小王", newPhone());
        next(b, MainActivity.class);
        buyerIm = Tools.getImName(b);
        // Security is disabled so the local server on port 5222 accepts a plain login; "" + turns
        // whatever get returns into the password string.
        buyer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1").setPort(5222)
                .setServiceName("im.example").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(buyerIm, "" + SharedPreferencesUtils.get(b, "psd", "")).build());
        // Only messages with a body are kept, so bodiless stanzas never count toward
        // toBuyer.size().
        buyer.addAsyncStanzaListener(p -> {
            if (((Message) p).getBody() != null) toBuyer.add(((Message) p).getBody());
        }, StanzaTypeFilter.MESSAGE);
        buyer.connect();
        buyer.login();
        // Clears the services the buyer's screens started so that getNextStartedService below
        // returns the seller's MsfService intent.
        shadowOf(b).clearStartedServices();
        Main_S_Activity main = seller();
        sellerIm = Tools.getImName(main);
        // Robolectric does not run a started service on its own, so the service is built from the
        // seller's intent and started by hand; this is what logs her in over XMPP.
        Robolectric.buildService(MsfService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // The JID prefix check makes sure the shared connection is authenticated as the seller and
        // not as another account.
        waitUntil(() -> MyApplication.connection != null && MyApplication.connection.isAuthenticated()
                && MyApplication.connection.getUser().startsWith(sellerIm + "@"));
        return main;
    }

    private void buyerSays(String text) throws Exception {
        // Sends JSON shaped like the app's own text messages; text is spliced in unescaped, so
        // callers pass text without quotes or backslashes.
        ChatManager.getInstanceFor(buyer).createChat(sellerIm + "@" + Constants.XMPP_DOMU).sendMessage("{\"msg_type\":\"text\","
                + "\"content\":\"" + text + "\",\"buyerName\":\"小王\",\"buyerHead\":\"\",\"buyerRegCityCode\":\"1101\",\"price\":300}");
    }

    @Test // job 14
    public void mainScreen() throws Exception {
        Main_S_Activity main = seller();
        main.findViewById(R.id.btn_msg).performClick();
        MsgActivity msg = next(main, MsgActivity.class);
        // A newly registered seller has no sessions, so the empty-list placeholder is visible.
        assertEquals(View.VISIBLE, msg.findViewById(R.id.view_no_msg).getVisibility());
        profile(main);
    }

    @Test // job 15
    public void messageList() throws Exception {
        Main_S_Activity main = buyerAndSeller();
        main.findViewById(R.id.btn_msg).performClick();
        MsgActivity msg = next(main, MsgActivity.class);
        RecyclerView list = (RecyclerView) msg.findViewById(R.id.recyclerView);
        buyerSays("你好");
        // The list only becomes visible once the first message has created a session.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        buyerSays("在吗");
        // A second message from the same buyer raises the same row's unread count to 2 instead of
        // adding a row, as the item count of 1 confirms.
        waitUntil(() -> "2".equals(text(row(list, 0), R.id.unread)));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("小王", text(row(list, 0), R.id.name));
        // The row previews the latest message, not the first.
        assertEquals("在吗", text(row(list, 0), R.id.content));
        row(list, 0).performClick();
        Chat_S_Activity chat = next(msg, Chat_S_Activity.class);
        // The chat screen receives the session as a serialized extra whose from is the buyer's IM
        // name.
        assertEquals(buyerIm, ((Session) chat.getIntent().getSerializableExtra("session")).getFrom());
        // Opening the chat hides the unread badge; row lays the list out again so the updated row
        // is read.
        waitUntil(() -> row(list, 0).findViewById(R.id.unread).getVisibility() == View.GONE);
    }

    @Test // job 16
    public void sellerChat() throws Exception {
        Main_S_Activity main = buyerAndSeller();
        buyerSays("你好");
        SessionDao sessions = new SessionDao(main);
        // SessionDao reads the app's local database; waiting for one session ensures the incoming
        // message is stored before the chat opens.
        waitUntil(() -> sessions.queryAllSessions(sellerIm).size() == 1);
        main.findViewById(R.id.btn_msg).performClick();
        MsgActivity msg = next(main, MsgActivity.class);
        row((RecyclerView) msg.findViewById(R.id.recyclerView), 0).performClick();
        Chat_S_Activity chat = next(msg, Chat_S_Activity.class);
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());
        // Opening the chat shows the one stored message and resets the session's unread count to
        // 0.
        assertEquals(0, sessions.queryAllSessions(sellerIm).get(0).getNotReadCount());
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("我在");
        chat.findViewById(R.id.btn_send).performClick();
        // Both the list update and delivery to the buyer are asynchronous, so the test waits for
        // both before reading toBuyer.
        waitUntil(() -> list.getAdapter().getCount() == 2 && toBuyer.size() == 1);
        // The buyer's copy is parsed with the app's own JsonUtil, and it carries the seller's
        // nickname.
        ChatInfo answer = new JsonUtil(main).jsonToChatInfo(toBuyer.get(0));
        assertEquals("我在", answer.getContent());
        assertEquals("小美", answer.getSellerName());
        // Query arguments are passed as the test gives them: buyer, seller, 0; the sent reply is
        // stored next to the received message, and the session preview becomes the reply.
        assertEquals(2, new ChatMsgDao(main).queryMsg(buyerIm, sellerIm, 0).size());
        assertEquals("我在", sessions.queryAllSessions(sellerIm).get(0).getContent());
        buyerSays("好的");
        // A buyer message that arrives while the chat is open appears live as the third item.
        waitUntil(() -> list.getAdapter().getCount() == 3);
    }

    @Test // job 17
    public void editInfo() throws Exception {
        ProfileActivity profile = profile(seller());
        profile.findViewById(R.id.btn_edit_info).performClick();
        // The edit screen is built through an ActivityController rather than next, so it can later
        // be recreated and moved through its lifecycle.
        ActivityController<EditInfoActivity> ctl = Robolectric.buildActivity(EditInfoActivity.class, started(profile)).setup();
        ctl.get().findViewById(R.id.user_icon).performClick();
        // Clicks the dialog view tagged 0, which starts the pick intent captured on the next line.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        Intent pick = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
        // the screen is made anew while the gallery is in front
        EditInfoActivity edit = ctl.recreate().get();
        ShadowActivity shadow = shadowOf(edit);
        // The pick result goes to the recreated screen, so its handling must survive recreation;
        // it answers by starting a crop activity.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Writes a 300x300 JPEG to the output path the crop intent names, as a crop app would, so
        // the screen has an image to upload.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // Once the upload finishes, the portrait URL is saved Base64-encoded under userPortrait;
        // decoding it and fetching a non-empty body shows the image reached the server.
        waitUntil(() -> !"".equals(SharedPreferencesUtils.get(edit, "userPortrait", "")));
        String portrait = Tools.Base64ToString("" + SharedPreferencesUtils.get(edit, "userPortrait", ""));
        assertTrue(new URL(portrait).openStream().readAllBytes().length > 0);

        // Both permissions are granted up front so the recorder opens without a permission prompt.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        edit.findViewById(R.id.view_video).performClick();
        RECActivity rec = next(edit, RECActivity.class);
        Intent capture = shadowOf(rec).getNextStartedActivityForResult().intent;
        // Returns the one-byte file holding 3 as the captured video.
        shadowOf(rec).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(".mp4", 3))));
        waitUntil(rec::isFinishing);
        // Cycles the edit screen through pause, stop, restart and resume, as happens when the
        // recorder screen closes on a device.
        ctl.pause().stop().restart().resume();
        edit.findViewById(R.id.view_video).performClick();
        String played = next(edit, VideoAuthActivity.class).getIntent().getStringExtra("videoURL");
        // The play screen receives a URL that serves exactly the uploaded byte.
        assertArrayEquals(new byte[]{3}, new URL(played).openStream().readAllBytes());

        EditText name = (EditText) edit.findViewById(R.id.edit_name);
        name.setText("");
        // Save stays disabled while the name is empty.
        assertFalse(edit.findViewById(R.id.btn_save).isEnabled());
        name.setText("美美");
        edit.findViewById(R.id.btn_save).performClick();
        // Saving finishes the edit screen, updates the still-open profile screen and stores the
        // new name under userName.
        waitUntil(() -> "美美".equals(text(profile, R.id.nickname)));
        assertTrue(edit.isFinishing());
        assertEquals("美美", SharedPreferencesUtils.get(edit, "userName", ""));
    }

    @Test // job 18
    public void ownDetail() throws Exception {
        Main_S_Activity main = seller();
        RequestParams params = new RequestParams();
        params.put("file", new File[]{file(".jpg", 1), file(".jpg", 2)});
        // Uploads two one-byte images (contents 1 and 2) as a life record for the logged-in
        // seller; post adds the app's head parameter, and status 1 means success.
        assertEquals(1, post(new Constants().saveLifeRecord, params).getInt("status"));
        ProfileActivity profile = profile(main);
        // On the profile screen the same btn_profile id opens the seller's own detail page.
        profile.findViewById(R.id.btn_profile).performClick();
        Detail_S_Activity detail = next(profile, Detail_S_Activity.class);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // Two items: a header row holding the nickname, then the one record row with its image
        // grid.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("小美", text(row(list, 0), R.id.nickname));
        NineGridlayout grid = row(list, 1).findViewById(R.id.gridlayout);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        BrowseImageActivity browse = next(detail, BrowseImageActivity.class);
        // Clicking the second thumbnail opens the browser at image 2 of 2.
        assertEquals("2/2", text(browse, R.id.title));
    }

    @Test // job 22
    public void logout() throws Exception {
        Main_S_Activity main = seller();
        // The phone is read before logout so the test can check that logout keeps it.
        String me = Tools.getImName(main), phone = "" + SharedPreferencesUtils.get(main, "userPhone", "");
        ChatInfo info = new ChatInfo();
        // One chat message and one session addressed to the seller give logout local data to
        // delete.
        info.setFromUser("b1101_1");
        info.setToUser(me);
        new ChatMsgDao(main).insert(info);
        Session session = new Session();
        session.setFrom("b1101_1");
        session.setTo(me);
        new SessionDao(main).insertSession(session);
        ProfileActivity profile = profile(main);
        profile.findViewById(R.id.btn_setting).performClick();
        SettingActivity setting = next(profile, SettingActivity.class);
        setting.findViewById(R.id.btn_logout).performClick();
        WelcomeActivity welcome = next(setting, WelcomeActivity.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_reg).getVisibility());
        // Logout clears session and userId but keeps userPhone, empties the seller's messages and
        // sessions, stops MsfService and finishes the settings screen.
        assertEquals("", SharedPreferencesUtils.get(main, "session", ""));
        assertEquals(-1, SharedPreferencesUtils.get(main, "userId", -1));
        assertEquals(phone, SharedPreferencesUtils.get(main, "userPhone", ""));
        assertEquals(0, new ChatMsgDao(main).queryMsgAll(me, 0).size());
        assertEquals(0, new SessionDao(main).queryAllSessions(me).size());
        assertEquals(MsfService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test // job 22: exit finishes every open screen, then ends the process
    public void exitFinishesEveryScreen() throws Exception {
        Main_S_Activity main = seller();
        ProfileActivity profile = profile(main);
        profile.findViewById(R.id.btn_setting).performClick();
        SettingActivity setting = next(profile, SettingActivity.class);
        // A security manager that permits everything except exit turns System.exit into a
        // SecurityException carrying the status, so the test JVM keeps running and the status 0
        // can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            setting.findViewById(R.id.btn_exit).performClick();
            // Reaching this line means exit was never called.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without the manager.
            System.setSecurityManager(null);
        }
        // Every earlier screen must be finishing as well, not only the settings screen that was
        // clicked.
        assertTrue(main.isFinishing() && profile.isFinishing() && setting.isFinishing());
    }
}
