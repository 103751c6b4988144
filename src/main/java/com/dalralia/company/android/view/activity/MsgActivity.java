/*
 * Lists the chat sessions stored for the current user and opens one in the chat screen when it is
 * tapped. Sessions come from SessionDao, keyed by Tools.getImName, and an empty result shows a
 * placeholder instead of the list. A receiver for the "action_msg" broadcast is registered while
 * the views are set up and unregistered on destroy. It reloads the list for any broadcast whose
 * isOrder extra is not 1.
 */
package com.dalralia.company.android.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.bean.Session;
import com.dalralia.company.android.db.SessionDao;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.view.adapter.Meet_S_Adapter;

import java.util.List;

/**
 * 消息列表
 */
public class MsgActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private List<Session> sessions;
    private Meet_S_Adapter meet_s_adapter;
    private Button btn_start;
    private LinearLayout view_no_msg;
    private SessionDao sessionDao;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initViews(){
        title.setText(R.string.msg);
        btn_start = (Button) findViewById(R.id.btn_start);
        view_no_msg = (LinearLayout) findViewById(R.id.view_no_msg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sessionDao = new SessionDao(this);
        // Registering here, before initData, works because the receiver field is assigned when the
        // activity object is built, before onCreate runs.
        registerBoradcastReceiver();
    }

    /**
     * 设置各种事件监听
     */
    private void setListeners(){
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Each call rebuilds both the list and its adapter, and the new adapter is attached only
        // by setView.
        sessions = sessionDao.queryAllSessions(Tools.getImName(this));
        meet_s_adapter=new Meet_S_Adapter(this,sessions);
        meet_s_adapter.setOnItemClickListener(new Meet_S_Adapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the sessions field at tap time. That is the list this adapter was built
                // from, because both are replaced together.
                Session session = sessions.get(position);
                Intent intent = new Intent(MsgActivity.this, Chat_S_Activity.class);
                intent.putExtra("session", session);
                startActivity(intent);
            }
        });
        setView();
    }

    /**
     * 显示列表或提示
     */
    private void setView(){
        // With no sessions the list is hidden and no adapter is set, so an earlier adapter stays
        // attached but out of sight.
        if (sessions.size() == 0) {
            view_no_msg.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            view_no_msg.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(meet_s_adapter);
        }
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }


    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_msg");
        // Only senders that hold Constants.BROADCAST_PERMISSION reach this receiver.
        registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isOrder extra reads as -1 and triggers a reload. Only the value 1 is
            // skipped.
            if (intent.getIntExtra("isOrder", -1) != 1) {
                initData();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made from initViews.
        unregisterReceiver(mBroadcastReceiver);
    }
}
