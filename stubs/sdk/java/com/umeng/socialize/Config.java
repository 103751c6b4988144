// Stand-in for the Umeng share SDK's Config: the dialog shown while sharing, dismissed when the share is handed over.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
