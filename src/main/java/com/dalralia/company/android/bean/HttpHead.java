/*
 * Copies the saved user id, session and ad code out of shared preferences when built with a
 * Context, so later preference changes never reach an existing instance.
 */
package com.dalralia.company.android.bean;

import android.content.Context;

import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.tools.SharedPreferencesUtils;

public class HttpHead {
    private int userId;
    private String session;
    private String adCode;

    public HttpHead(Context context){
        userId = (int) SharedPreferencesUtils.get(context,Constants.USERID,-1);
        session= SharedPreferencesUtils.get(context,Constants.SESSION,"") + "";
        adCode=SharedPreferencesUtils.get(context,Constants.ADCODE,"") + "";
    }
    /**
     * Leaves userId at 0 and both strings null.
     */
    public HttpHead(){}
}
