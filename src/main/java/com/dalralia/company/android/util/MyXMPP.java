/*
 * Manages the app's single XMPP connection through a lazily created singleton. login builds a TCP
 * connection from Constants, registers message and roster listeners, connects and logs in, and
 * publishes the connection in MyApplication.connection only on success. The other methods read
 * that shared field and do nothing, or return false, while it is null, so they need a successful
 * login first. Every presence change is broadcast as ACTION_MSG with setPresences=true, and IM
 * names become JIDs by appending @ and the XMPP domain.
 */
package com.dalralia.company.android.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.listener.MsgListener;
import com.dalralia.company.android.view.activity.MyApplication;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.Collection;

/**
 * XMPP：登录、收发消息、好友与在线状态，连接保存在MyApplication.connection
 */
public class MyXMPP {
    private static MyXMPP instance;

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized MyXMPP getInstance() {
        if (instance == null) {
            instance = new MyXMPP();
        }
        return instance;
    }

    /**
     * 连接并登录（需在子线程调用）。消息监听在登录前注册，离线消息才能收到
     */
    public synchronized boolean login(final Context context, String user, String password) {
        // Drops any earlier connection first, so a re-login never leaves two open; the field stays
        // null until the new login succeeds, so sends fail meanwhile.
        if (MyApplication.connection != null) {
            MyApplication.connection.disconnect();
            MyApplication.connection = null;
        }
        // User and password are set here, so connection.login() needs no arguments.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setHost(new Constants().XMPP_HOST)
                .setPort(Constants.XMPP_PORT)
                .setServiceName(Constants.XMPP_DOMU)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, password)
                .build();
        AbstractXMPPConnection connection = new XMPPTCPConnection(config);
        ChatManager.getInstanceFor(connection).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                // Each new chat, local or remote, gets its own MsgListener holding the login's
                // context.
                chat.addMessageListener(new MsgListener(context));
            }
        });
        Roster roster = Roster.getInstanceFor(connection);
        // accept_all approves every incoming subscription request without a prompt.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        roster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
            }

            @Override
            public void presenceChanged(Presence presence) {
                // The broadcast carries only the flag, not the presence itself.
                Intent intent = new Intent(Constants.ACTION_MSG);
                intent.putExtra("setPresences", true);
                context.sendBroadcast(intent);
            }
        });
        try {
            connection.connect();
            connection.login();
        } catch (Exception e) {
            Log.e("xxxxxxxxxxxx", "login " + user + " fail:" + e);
            connection.disconnect();
            return false;
        }
        MyApplication.connection = connection;
        Log.e("xxxxxxxxxxxx", "login " + user + " succ");
        return true;
    }

    /**
     * 发送消息给imName，返回是否发出
     */
    public boolean sendMessage(String json, String imName) throws XMPPException {
        AbstractXMPPConnection connection = MyApplication.connection;
        // Not connected or not logged in counts as not sent, with no exception.
        if (connection == null || !connection.isAuthenticated()) {
            return false;
        }
        try {
            // A fresh Chat is opened for each send.
            ChatManager.getInstanceFor(connection).createChat(jid(imName)).sendMessage(json);
            return true;
        } catch (SmackException.NotConnectedException e) {
            Log.e("xxxxxxxxxxxx", "sendMessage fail:" + e);
            return false;
        }
    }

    /**
     * 发送订单状态消息
     */
    public boolean sendOrder(String json, String imName) throws XMPPException {
        // Delegates unchanged to sendMessage, so order messages travel like any other chat
        // message.
        return sendMessage(json, imName);
    }

    /**
     * 对方是否在线
     */
    public boolean isAvailable(String imName) {
        AbstractXMPPConnection connection = MyApplication.connection;
        // Contacts with no known presence read as unavailable, so false; no connection also gives
        // false.
        return connection != null && Roster.getInstanceFor(connection).getPresence(jid(imName)).isAvailable();
    }

    /**
     * 加好友（订阅对方的在线状态）
     */
    public void addRosterItem(String user, String name, String[] groups) {
        if (MyApplication.connection == null) {
            return;
        }
        try {
            // createEntry also sends a subscription request to the contact; failures are only
            // logged.
            Roster.getInstanceFor(MyApplication.connection).createEntry(jid(user), name, groups);
        } catch (Exception e) {
            Log.e("xxxxxxxxxxxx", "addRosterItem fail:" + e);
        }
    }

    public void removeRosterItem(String user) {
        if (MyApplication.connection == null) {
            return;
        }
        Roster roster = Roster.getInstanceFor(MyApplication.connection);
        RosterEntry entry = roster.getEntry(jid(user));
        // Nothing to remove when the user isn't in the roster.
        if (entry == null) {
            return;
        }
        try {
            roster.removeEntry(entry);
        } catch (Exception e) {
            Log.e("xxxxxxxxxxxx", "removeRosterItem fail:" + e);
        }
    }

    private String jid(String imName) {
        // Example: "b12_5" becomes "b12_5@" followed by the XMPP domain.
        return imName + "@" + Constants.XMPP_DOMU;
    }
}
