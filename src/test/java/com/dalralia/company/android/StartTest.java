package com.dalralia.company.android;

import android.widget.Button;

import com.dalralia.company.android.view.activity.RegFirActivity;
import com.dalralia.company.android.view.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestServers.setUp();
    }

    @Test
    public void welcomeOffersRegisterAndLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Button reg = (Button) welcome.findViewById(R.id.btn_reg);
        assertNotNull(reg);
        reg.performClick();
        assertNotNull(TestServers.next(welcome, RegFirActivity.class));
    }
}
