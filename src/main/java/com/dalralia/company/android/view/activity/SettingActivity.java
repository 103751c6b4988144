/*
 * Settings screen offering logout and quitting. Logout removes the login keys from preferences,
 * empties the local chat message and session tables, and stops MsfService. It then disconnects the
 * shared XMPP connection on a background thread and restarts at WelcomeActivity in a fresh task.
 * Quitting is handed to MyApplication.exitApp.
 */
package com.dalralia.company.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalralia.company.android.R;
import com.dalralia.company.android.db.ChatMsgDao;
import com.dalralia.company.android.db.SessionDao;
import com.dalralia.company.android.service.MsfService;
import com.dalralia.company.android.tools.SharedPreferencesUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;

/**
 * 设置：退出登录、退出应用
 */
public class SettingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /** 登录时保存的用户数据（手机号保留，下次登录时预填） */
    private static final String[] LOGIN_KEYS = {"userId", "clientType", "userPortrait", "userName",
            "session", "adCode", "sex", "isOnline", "psd", "videoUrl"};
    private Button btn_logout, btn_exit;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
    }

    private void initViews() {
        title.setText(R.string.screen_setting_title);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_exit = (Button) findViewById(R.id.btn_exit);
    }

    private void setListeners() {
        btn_logout.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                logout();
                break;
            case R.id.btn_exit:
                ((MyApplication) getApplication()).exitApp();
                break;
        }
    }

    private void logout() {
        // Only the keys in LOGIN_KEYS are removed, and every other stored key stays. userId and
        // session are among them, and they are the two values WelcomeActivity.initData checks for
        // a login.
        SharedPreferences.Editor editor = getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE).edit();
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        // commit writes the removals to disk before the method goes on.
        editor.commit();
        new ChatMsgDao(this).deleteAll();
        new SessionDao(this).deleteAllSession();
        stopService(new Intent(this, MsfService.class));
        // The static connection is read once into a final local, so the null check and the
        // background thread use the same object.
        final AbstractXMPPConnection connection = MyApplication.connection;
        if (connection != null) {
            // 断开会发送下线状态，不能在主线程做网络操作
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }).start();
        }
        Intent intent = new Intent(this, WelcomeActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
        // return to screens of the logged-out user.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
