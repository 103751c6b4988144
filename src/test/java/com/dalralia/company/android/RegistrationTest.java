/*
 * Walks the registration and login screens as a user would, under Robolectric, against what
 * TestServers.setUp prepares. Clicks move from one activity to the next, and each expected
 * activity class is handed to next, whose result serves as the following screen. Success is read
 * from shared preferences, from the MsfService start request and from an IM login with the stored
 * password. Failure paths expect a given toast and no started activity. toCode holds the common
 * sign-up path up to the code screen, and assertMsfStarted consumes queued service starts in
 * order.
 */
package com.dalralia.company.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dalralia.company.android.service.MsfService;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.view.activity.MainActivity;
import com.dalralia.company.android.view.activity.Main_S_Activity;
import com.dalralia.company.android.view.activity.RegFifthActivity;
import com.dalralia.company.android.view.activity.RegFirActivity;
import com.dalralia.company.android.view.activity.RegFourthActivity;
import com.dalralia.company.android.view.activity.RegOverActivity;
import com.dalralia.company.android.view.activity.RegSedActivity;
import com.dalralia.company.android.view.activity.RegSeventhActivity;
import com.dalralia.company.android.view.activity.RegSixthActivity;
import com.dalralia.company.android.view.activity.RegThiActivity;
import com.dalralia.company.android.view.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalralia.company.android.TestServers.next;
import static com.dalralia.company.android.TestServers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1–5: start, registering a buyer and a seller, logging in with an SMS code, and the registration checks. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestServers.setUp();
    }

    @Test
    public void startNewUser() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Register leads to the agreement screen, while login reuses the phone screen under a
        // login title.
        welcome.findViewById(R.id.btn_reg).performClick();
        next(welcome, RegFirActivity.class);
        welcome.findViewById(R.id.btn_login).performClick();
        RegSixthActivity sixth = next(welcome, RegSixthActivity.class);
        assertEquals(app.getString(R.string.btn_login), text(sixth, R.id.title));
    }

    @Test
    public void startLoggedIn() throws Exception {
        next(TestServers.register("s", 2, "小美", TestServers.newPhone()), Main_S_Activity.class);
        // Clears the services started during registration, so assertMsfStarted sees only the one
        // the new WelcomeActivity starts.
        shadowOf(app).clearStartedServices();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A stored login makes WelcomeActivity start MsfService with isLogin true and go straight
        // to the seller home.
        assertMsfStarted();
        next(welcome, Main_S_Activity.class);
        next(TestServers.register("b", 1, "小王", TestServers.newPhone()), MainActivity.class);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(welcome, MainActivity.class);
        // For the buyer, the welcome screen also finishes itself after opening MainActivity.
        assertTrue(welcome.isFinishing());
        // With no active network, the welcome screen toasts no_network and shows both buttons
        // instead of opening a home screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelcomeActivity offline = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.findViewById(R.id.btn_reg).isShown() && offline.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void registerBuyer() throws Exception {
        String phone = TestServers.newPhone();
        next(toCode("b", phone), MainActivity.class);
        assertEquals("b", SharedPreferencesUtils.get(app, "clientType", ""));
        assertEquals(phone, SharedPreferencesUtils.get(app, "userPhone", ""));
        assertEquals("小王", SharedPreferencesUtils.get(app, "userName", ""));
        // The portrait is the position of the clicked icon as a string: toCode clicks child 2, so
        // it reads "2". Sex 2 goes with the pink button toCode picks on the sex screen.
        assertEquals("2", SharedPreferencesUtils.get(app, "userPortrait", ""));
        assertEquals(2, SharedPreferencesUtils.get(app, "sex", 0));
        assertEquals("1101", SharedPreferencesUtils.get(app, "adCode", ""));
        assertMsfStarted();
    }

    @Test
    public void registerSeller() throws Exception {
        RegSeventhActivity seventh = toCode("s", TestServers.newPhone());
        // A seller skips the icon screen, and the code screen finishes once the seller home opens.
        next(seventh, Main_S_Activity.class);
        assertTrue(seventh.isFinishing());
        assertEquals("s", SharedPreferencesUtils.get(app, "clientType", ""));
        assertMsfStarted();
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        String phone = TestServers.newPhone();
        next(TestServers.register("b", 1, "小王", phone), MainActivity.class);
        String oldPsd = (String) SharedPreferencesUtils.get(app, "psd", "");
        // Clearing the session while the phone stays stored leads through login, where the phone
        // screen comes up already filled in.
        SharedPreferencesUtils.put(app, "session", "");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_login).performClick();
        RegSixthActivity sixth = next(welcome, RegSixthActivity.class);
        assertEquals(phone, text(sixth, R.id.edit_phone));
        sixth.findViewById(R.id.btn_next).performClick();
        RegSeventhActivity seventh = next(sixth, RegSeventhActivity.class);
        String code = TestServers.backend.smsCode(phone);
        ((EditText) seventh.findViewById(R.id.edit_code)).setText(code);
        seventh.findViewById(R.id.btn_next).performClick();
        next(seventh, MainActivity.class);
        // Logging in with the SMS code stores that code as psd along with a new session;
        // afterwards the IM account accepts the code and no longer accepts the old password.
        assertEquals(code, SharedPreferencesUtils.get(app, "psd", ""));
        assertNotEquals("", SharedPreferencesUtils.get(app, "session", ""));
        assertTrue(ToolsTest.imLogin(Tools.getImName(app), code));
        assertFalse(ToolsTest.imLogin(Tools.getImName(app), oldPsd));
    }

    @Test
    public void agreementLeftOnlyByItsButtons() {
        RegFirActivity fir = Robolectric.buildActivity(RegFirActivity.class).setup().get();
        fir.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fir.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(fir.isFinishing());
        fir.findViewById(R.id.btn_disagree).performClick();
        assertTrue(fir.isFinishing());
    }

    @Test
    public void inputChecks() throws Exception {
        // These extras let each screen be opened directly instead of through the earlier steps.
        Intent reg = new Intent().putExtra("userType", "b").putExtra("userName", "小王").putExtra("phone", TestServers.newPhone());
        RegFourthActivity fourth = Robolectric.buildActivity(RegFourthActivity.class, reg).setup().get();
        // An empty nickname is refused.
        fourth.findViewById(R.id.btn_next).performClick();
        assertStopped(fourth, R.string.nickname_error);
        RegSixthActivity sixth = Robolectric.buildActivity(RegSixthActivity.class, reg).setup().get();
        ((EditText) sixth.findViewById(R.id.edit_phone)).setText("12345678901");
        sixth.findViewById(R.id.btn_next).performClick();
        assertStopped(sixth, R.string.phone_error);
        RegSeventhActivity seventh = Robolectric.buildActivity(RegSeventhActivity.class, reg).setup().get();
        EditText code = (EditText) seventh.findViewById(R.id.edit_code);
        // A 5-digit code is refused. A 6-digit one passes that check and is stopped next by the
        // missing cached location.
        code.setText("12345");
        seventh.findViewById(R.id.btn_next).performClick();
        assertStopped(seventh, R.string.code_error);
        // Removes the cached location from the share_data preferences; the failure toast arrives
        // asynchronously, hence the wait.
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().remove("AMAP_LOCATION").commit();
        code.setText("123456");
        seventh.findViewById(R.id.btn_next).performClick();
        TestServers.waitUntil(() -> app.getString(R.string.lbs_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertStopped(seventh, R.string.lbs_fail);
        // Without a network, the same click stops with no_network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        seventh.findViewById(R.id.btn_next).performClick();
        assertStopped(seventh, R.string.no_network);
    }

    @Test
    public void regOverShowsItsMessage() {
        RegOverActivity over = Robolectric.buildActivity(RegOverActivity.class).setup().get();
        assertTrue(text(over, R.id.content).endsWith("BBER"));
    }

    /** Agreement → user type → sex → nickname (→ the third icon for a buyer) → phone → the code screen, code sent. */
    private RegSeventhActivity toCode(String type, String phone) throws Exception {
        RegFirActivity fir = Robolectric.buildActivity(RegFirActivity.class).setup().get();
        fir.findViewById(R.id.btn_agree).performClick();
        RegSedActivity sed = next(fir, RegSedActivity.class);
        // Green picks a buyer, pink a seller.
        sed.findViewById("b".equals(type) ? R.id.btn_green : R.id.btn_pink).performClick();
        RegThiActivity thi = next(sed, RegThiActivity.class);
        // Pink on the sex screen is used for both user types.
        thi.findViewById(R.id.btn_pink).performClick();
        RegFourthActivity fourth = next(thi, RegFourthActivity.class);
        ((EditText) fourth.findViewById(R.id.edit)).setText("小王");
        fourth.findViewById(R.id.btn_next).performClick();
        RegSixthActivity sixth;
        if ("b".equals(type)) {
            RegFifthActivity fifth = next(fourth, RegFifthActivity.class);
            RecyclerView icons = (RecyclerView) fifth.findViewById(R.id.recyclerView);
            // Icons load asynchronously, so the test waits until at least three are laid out
            // before clicking the third one, at index 2.
            TestServers.waitUntil(() -> icons.getChildCount() > 2);
            icons.getChildAt(2).performClick();
            sixth = next(fifth, RegSixthActivity.class);
        } else {
            sixth = next(fourth, RegSixthActivity.class);
        }
        ((EditText) sixth.findViewById(R.id.edit_phone)).setText(phone);
        sixth.findViewById(R.id.btn_next).performClick();
        RegSeventhActivity seventh = next(sixth, RegSeventhActivity.class);
        ((EditText) seventh.findViewById(R.id.edit_code)).setText(TestServers.backend.smsCode(phone));
        seventh.findViewById(R.id.btn_next).performClick();
        // Returns without checking where the click leads; callers pass the result to next with the
        // expected home screen.
        return seventh;
    }

    private void assertMsfStarted() {
        // Takes the next queued service start, so each call consumes one entry, and earlier starts
        // must be cleared or read first.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MsfService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("isLogin", false));
    }

    private void assertStopped(android.app.Activity activity, int toast) {
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
        // Checks both the latest toast and that no activity was started, so a refusal that still
        // navigated would fail.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
