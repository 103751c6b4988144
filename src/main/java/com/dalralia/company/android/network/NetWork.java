/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * network info. No active network (null info) and a network not yet connected both give false.
 */
package com.dalralia.company.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWork {
    private Context context;

    public NetWork(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
