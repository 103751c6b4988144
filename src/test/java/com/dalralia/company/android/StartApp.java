/*
 * Launches the app's WelcomeActivity under Robolectric against a backend on the port named by the
 * backend.port system property, 8080 when unset. It prints every visible non-empty text in the
 * view tree and then tries to save a PNG of the window.
 */
package com.dalralia.company.android;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.view.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start: the app from its launcher WelcomeActivity, pointed at the backend process (-Dbackend.port). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String base = "http://127.0.0.1:" + System.getProperty("backend.port", "8080");
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The same keys TestServers.setUp writes, without the location, so the app's HTTP and XMPP
        // calls go to this machine.
        SharedPreferencesUtils.put(c, "URL", base + "/meet/meetUser/");
        SharedPreferencesUtils.put(c, "MATCHURL", base + "/meet/");
        SharedPreferencesUtils.put(c, "ORDER", base + "/");
        SharedPreferencesUtils.put(c, "IM_FILE_SERVER", base);
        SharedPreferencesUtils.put(c, "XMPP_HOST", "127.0.0.1");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View root = welcome.getWindow().getDecorView();
        print(root);
        try {
            // Drawing into a bitmap relies on the native graphics mode; any failure, such as a
            // window of zero size, is printed instead of failing the test.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // The path is relative to the working directory, so a target directory must exist
            // there.
            try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/welcome.png");
        } catch (Throwable e) {
            System.out.println("no screenshot: " + e);
        }
    }

    private static void print(View v) {
        // Skips an invisible view together with its whole subtree; TextViews and their subclasses
        // that have text print as [ClassName] text, depth first in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
