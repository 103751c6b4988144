/*
 * Checks the helper rules the UI tests depend on: jsonResult's handling of server status, phone
 * validation and MD5, IM account names, typed preferences, Alipay result parsing and
 * MyApplication's setup. Most tests need no network; imNamesAreTheAccountsTheBackendMade alone
 * registers users through TestServers and logs in to the XMPP server through imLogin.
 */
package com.dalralia.company.android;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;

import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.tools.DialogTool;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.util.PayResult;
import com.dalralia.company.android.view.activity.Main_S_Activity;
import com.dalralia.company.android.view.activity.MyApplication;
import com.dalralia.company.android.view.activity.RegOverActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: Tools, SharedPreferencesUtils, PayResult; and MyApplication's set-up (job 26). */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The Robolectric application, cast to MyApplication in applicationSetUp.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void jsonResultShowsFailuresOnly() throws Exception {
        // A progress dialog needs an activity window, so a RegOverActivity is built only to host
        // it.
        ProgressDialog dialog = DialogTool.createProgressDialog(Robolectric.buildActivity(RegOverActivity.class).setup().get(), "验证中...");
        // Status 1 returns false with no toast and leaves the dialog open; status 0 returns true,
        // toasts the server's message and dismisses the dialog.
        assertFalse(Tools.jsonResult(app, new JSONObject("{\"status\":1,\"message\":\"成功\"}"), dialog));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(Tools.jsonResult(app, new JSONObject("{\"status\":0,\"message\":\"验证码错误\"}"), dialog));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void isPhoneAndMd5() {
        assertTrue(Tools.isPhone("13912345678"));
        // Rejected cases: wrong leading digits, 10 and 12 digits, a non-digit, and empty input.
        for (String bad : new String[]{"12345678901", "1391234567", "139123456789", "1391234567a", ""}) {
            assertFalse(bad, Tools.isPhone(bad));
        }
        // Digests are compared as 32 lowercase hex characters; the second input is non-ASCII, so
        // it also fixes which text encoding Tools.md5 hashes.
        assertEquals("0000000018e6137ac2caab16074784a6", Tools.md5("jk8ssl"));
        assertEquals("6132bbb9e6fa48fada2a21fc7b3fc130", Tools.md5("见面"));
    }

    @Test
    public void imNamesAreTheAccountsTheBackendMade() throws Exception {
        TestServers.setUp();
        TestServers.next(TestServers.register("s", 2, "小美", TestServers.newPhone()), Main_S_Activity.class);
        // The seller's id, IM name and password are read now, because registering the buyer next
        // overwrites the same preference keys.
        int sellerId = (int) SharedPreferencesUtils.get(app, "userId", -1);
        String seller = Tools.getImName(app), sellerPsd = (String) SharedPreferencesUtils.get(app, "psd", "");
        TestServers.register("b", 1, "小王", TestServers.newPhone());
        // A buyer's IM name is "b1101_" followed by her userId, so user 42 would be b1101_42.
        assertEquals("b1101_" + SharedPreferencesUtils.get(app, "userId", -1), Tools.getImName(app));
        assertTrue(imLogin(Tools.getImName(app), (String) SharedPreferencesUtils.get(app, "psd", "")));
        // getOtherImName rebuilds the seller's IM name from her id and the city code alone.
        assertEquals(seller, Tools.getOtherImName(app, sellerId, "1101"));
        // Both accounts log in with their stored passwords, so the backend made matching XMPP
        // accounts for each.
        assertTrue(imLogin(seller, sellerPsd));
    }

    @Test
    public void preferencesTypedByDefault() {
        // put picks the stored type from the value's class, and get returns a value of the
        // default's type.
        SharedPreferencesUtils.put(app, "i", 5);
        SharedPreferencesUtils.put(app, "b", true);
        SharedPreferencesUtils.put(app, "f", 1.5f);
        SharedPreferencesUtils.put(app, "l", 7L);
        SharedPreferencesUtils.put(app, "s", "x");
        assertEquals(5, SharedPreferencesUtils.get(app, "i", -1));
        assertEquals(true, SharedPreferencesUtils.get(app, "b", false));
        assertEquals(1.5f, SharedPreferencesUtils.get(app, "f", 0f));
        assertEquals(7L, SharedPreferencesUtils.get(app, "l", 0L));
        assertEquals("x", SharedPreferencesUtils.get(app, "s", ""));
        // A missing key yields the default.
        assertEquals(-1, SharedPreferencesUtils.get(app, "none", -1));
        // The raw read shows the values live in the share_data preferences file.
        assertEquals(5, app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getInt("i", 0));
    }

    @Test
    public void payResultParsed() {
        // Semicolons and braces inside the result value do not split fields; only the outer braces
        // are stripped.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={subject=\"a;b={c}\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("subject=\"a;b={c}\"&success=\"true\"", paid.getResult());
    }

    @Test
    public void applicationSetUp() throws Exception {
        MyApplication application = (MyApplication) app;
        // Fresco is initialised when the application is created, before any test code runs.
        assertTrue(Fresco.hasBeenInitialized());
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo(), own = new ActivityManager.RunningTaskInfo();
        other.topActivity = other.baseActivity = new ComponentName("com.example.other", "com.example.other.Main");
        own.topActivity = own.baseActivity = new ComponentName(app, RegOverActivity.class);
        ShadowActivityManager tasks = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // isAppRunning is false while only another app's task exists and true once a task names an
        // activity of this app.
        tasks.setTasks(Collections.singletonList(other));
        assertFalse(application.isAppRunning());
        tasks.setTasks(Arrays.asList(other, own));
        assertTrue(application.isAppRunning());
    }

    /** Logs in to prosody as the app does; false when the password is refused. */
    static boolean imLogin(String user, String password) throws Exception {
        // Resource "test" and disabled security, as in SellerTest's buyer login.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1")
                .setPort(5222).setServiceName(Constants.XMPP_DOMU).setUsernameAndPassword(user, password)
                .setResource("test").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        try {
            c.connect();
            c.login();
            return true;
        } catch (SASLErrorException e) {
            return false;
        } finally {
            // Disconnects on every path, including a refused login.
            c.disconnect();
        }
    }
}
