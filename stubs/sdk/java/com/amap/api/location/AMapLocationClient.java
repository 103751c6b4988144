// Stand-in for AMap location's AMapLocationClient (a device and map service): on the main thread it delivers the fix
// that SharedPreferences "share_data" key "AMAP_LOCATION" gives ("city,province,adCode,latitude,longitude"), or
// error 12 when none is set.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * startLocation queues one main-thread delivery of locate(), replacing any pending one;
 * stopLocation and onDestroy cancel it.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, unlike AMap's client, which applies the option.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        String fix = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("AMAP_LOCATION", null);
        if (fix == null || fix.length() == 0) return new AMapLocation(12, "缺少定位信息：未设置AMAP_LOCATION");
        String[] f = fix.split(",");
        return new AMapLocation(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]));
    }
}
