/*
 * Starts an XMPP login when its start intent carries isLogin=true. It reads the IM name and stored
 * password and passes them to the MyXMPP singleton on a new thread; binding is not supported.
 */
package com.dalralia.company.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.util.MyXMPP;

/**
 * 后台XMPP服务：isLogin为true时在子线程连接并登录
 */
public class MsfService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getBooleanExtra("isLogin", false)) {
            final String user = Tools.getImName(this);
            // Appending to an empty string turns the stored value into a String; with nothing
            // stored the password is empty.
            final String password = "" + SharedPreferencesUtils.get(this, Constants.PSD, "");
            // Login does network I/O, which Android forbids on the main thread where
            // onStartCommand runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyXMPP.getInstance().login(getApplicationContext(), user, password);
                }
            }).start();
        }
        // If the system kills the service, it restarts it with the same intent, so the login is
        // tried again.
        return START_REDELIVER_INTENT;
    }
}
