package com.dalralia.company.android;

import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.view.activity.MainActivity;
import com.dalralia.company.android.view.activity.RegSeventhActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Before
    public void setUp() throws Exception {
        TestServers.setUp();
    }

    @Test
    public void registerBuyer() throws Exception {
        String phone = TestServers.newPhone();
        RegSeventhActivity seventh = TestServers.register("b", 1, "小王", phone);
        assertEquals("b", SharedPreferencesUtils.get(seventh, "clientType", ""));
        assertEquals(phone, SharedPreferencesUtils.get(seventh, "userPhone", ""));
        TestServers.next(seventh, MainActivity.class);
    }
}
