// Stand-in for the Umeng push SDK's PushAgent: the calls the app makes, doing nothing; no network.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void enable() {
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
    }
}
