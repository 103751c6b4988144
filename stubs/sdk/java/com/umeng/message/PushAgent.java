// Stand-in for the Umeng push SDK's PushAgent: it remembers its settings; no network.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private boolean enabled;
    private Class<? extends UmengBaseIntentService> serviceClass;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
        serviceClass = clazz;
    }
}
