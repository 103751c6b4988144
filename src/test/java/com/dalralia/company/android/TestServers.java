package com.dalralia.company.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.view.activity.RegSeventhActivity;
import com.dalralia.company.android.view.activity.RegSixthActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.Header;
import stubs.backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend stand-in in this JVM, the app's settings pointed at it and prosody, waiting for callbacks, and the views and posts the tests share. */
public final class TestServers {
    public static Backend backend;
    private static int phones = (int) (System.nanoTime() % 90000000);

    /** Call in @Before: starts the stand-in once and points the settings (and the location fix) at this machine. */
    public static Context setUp() throws Exception {
        if (backend == null) backend = Backend.start(0);
        Context c = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + backend.port();
        SharedPreferencesUtils.put(c, "URL", base + "/meet/meetUser/");
        SharedPreferencesUtils.put(c, "MATCHURL", base + "/meet/");
        SharedPreferencesUtils.put(c, "ORDER", base + "/");
        SharedPreferencesUtils.put(c, "IM_FILE_SERVER", base);
        SharedPreferencesUtils.put(c, "XMPP_HOST", "127.0.0.1");
        SharedPreferencesUtils.put(c, "AMAP_LOCATION", "北京市,北京市,110105,39.9,116.4");
        return c;
    }

    /** Idles the main looper until the condition holds (HTTP callbacks arrive in two hops), 20 s at most. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity that {@code from} starts; returns its intent. */
    public static Intent started(Activity from) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity that {@code from} starts, checks its class and builds it with that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        Intent intent = started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Posts to the stand-in as the logged-in user, as the app does; returns the whole answer. */
    public static JSONObject post(String url, RequestParams params) {
        final JSONObject[] answer = new JSONObject[1];
        Context c = RuntimeEnvironment.getApplication();
        params.put("head", new JsonUtil(c).httpHeadToJson(c));
        new SyncHttpClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject json) {
                answer[0] = json;
            }
        });
        return answer[0];
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lays the list out on a tall screen; returns the view of that row. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static String newPhone() {
        return "139" + String.format("%08d", phones++ % 100000000);
    }

    /** Registers a user through the phone and code screens as RegFifth/RegFourth hand on to them; returns the code screen. */
    public static RegSeventhActivity register(String userType, int sex, String name, String phone) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegSixthActivity.class)
                .putExtra("userType", userType).putExtra("sex", sex).putExtra("userName", name).putExtra("iconID", 2);
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "session", "");
        RegSixthActivity sixth = Robolectric.buildActivity(RegSixthActivity.class, intent).setup().get();
        ((EditText) sixth.findViewById(R.id.edit_phone)).setText(phone);
        sixth.findViewById(R.id.btn_next).performClick();
        RegSeventhActivity seventh = next(sixth, RegSeventhActivity.class);
        ((EditText) seventh.findViewById(R.id.edit_code)).setText(backend.smsCode(phone));
        ((Button) seventh.findViewById(R.id.btn_next)).performClick();
        waitUntil(() -> !"".equals(SharedPreferencesUtils.get(seventh, "session", "")));
        return seventh;
    }
}
