/*
 * Base for these screens: onCreate installs a shared layout with a toolbar and a centred title,
 * inflates the subclass layout from getContentViewLayoutId into its content area, turns on the up
 * arrow and creates the NetWork helper. Subclasses read title, toolbar and netWork, which are only
 * set once super.onCreate has run. Each instance is added to the application's allActivity list
 * and removed on destroy. requestPermission keeps a granted/denied pair per request code until the
 * system answers.
 */
package com.dalralia.company.android.view.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalralia.company.android.R;
import com.dalralia.company.android.network.NetWork;

import java.util.Collections;

/**
 * 所有页面的基类：标题栏(Toolbar + 居中标题)在上，页面自己的布局在下
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    protected TextView title;
    protected Toolbar toolbar;
    protected NetWork netWork;
    /**
     * 正在等待结果的权限请求：requestCode -> {granted, denied}
     */
    private SparseArray<Runnable[]> permissionCallbacks = new SparseArray<>();

    protected abstract int getContentViewLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_base);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        // Attached to base_content, so findViewById in subclasses finds their own views as well as
        // the toolbar and title.
        LayoutInflater.from(this).inflate(getContentViewLayoutId(), (ViewGroup) findViewById(R.id.base_content), true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's own title is hidden because the centred title TextView is used instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        netWork = new NetWork(this);
        // exitApp finishes the screens listed here
        MyApplication.getContext().allActivity.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ChatActivity lists itself once more, so each entry of this screen is taken off
        MyApplication.getContext().allActivity.removeAll(Collections.singleton(this));
    }

    /**
     * 4.4系统上状态栏透明（5.0以上不处理）
     */
    protected void initWindow() {
        // True only on API 19 and 20, the versions from KITKAT up to, but not including, LOLLIPOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen just as back does.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 已有权限时立即执行granted，否则申请权限，根据结果执行granted或denied
     */
    public void requestPermission(int requestCode, String permission, Runnable granted, Runnable denied) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            // Runs at once, inside this call, when the permission is already held; denied is not
            // used on this path.
            granted.run();
        } else {
            permissionCallbacks.put(requestCode, new Runnable[]{granted, denied});
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Runnable[] callbacks = permissionCallbacks.get(requestCode);
        // Request codes that did not come from requestPermission are passed to super only.
        if (callbacks == null) return;
        permissionCallbacks.remove(requestCode);
        // An empty grantResults array, which means the request was interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callbacks[0].run();
        } else {
            callbacks[1].run();
        }
    }
}
