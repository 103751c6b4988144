/*
 * Receives Umeng push messages, parses the JSON "body" extra into a UMessage, and posts a system
 * notification with its text only when the app is not running. The notification opens
 * WelcomeActivity and uses the same styling and id as chat notifications. onMessage stores the
 * context that showNotice and getDefalutIntent read, so those two only work after it has run.
 */
package com.dalralia.company.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.dalralia.company.android.R;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.view.activity.MyApplication;
import com.dalralia.company.android.view.activity.WelcomeActivity;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService{
	private NotificationManager mNotificationManager;
	PendingIntent pendingIntent;
	private Context context;
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		// The field must be set before showNotice, since the builder and the PendingIntent both
		// use it.
		this.context = context;
		mNotificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// A missing or non-JSON body throws here and is only logged by the catch below.
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			Log.e("ppppppppppppppp", "message="+message);
			Log.e("ppppppppppppppp", "title="+msg.title);
			Log.e("ppppppppppppppp", "text="+msg.text);
			// While the app is running the message is only logged, with nothing shown to the user.
			if(!MyApplication.getContext().isAppRunning()){
				showNotice(msg.text);
			}
		}catch(Exception e){
			Log.e("ppppppppppppppp", "Exception=:"+e.getMessage());
		}
	}
	
	public void showNotice(String text){
		String title=MyApplication.getContext().getString(R.string.app_name);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
        		context);
        mBuilder
        .setContentTitle(title) // 设置通知栏标题
        .setContentText(text) 
        .setAutoCancel(true)
        .setTicker(text) // 通知首次出现在通知栏，带上升动画效果的
        .setContentIntent(getDefalutIntent())
        .setWhen(System.currentTimeMillis())
        .setPriority(Notification.PRIORITY_DEFAULT)
        .setOngoing(false)
        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND) // 设置通知铃声
        .setSmallIcon(R.mipmap.ic_notiy);

		Notification mNotification = mBuilder.build();

		// Same alert-once and green 500/1000 ms LED pattern as the chat notification.
		mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS; // 只提醒一次
		mNotification.ledARGB = Color.GREEN; // 设置指示灯颜色
		mNotification.ledOnMS = 500; // 亮的时间
		mNotification.ledOffMS = 1000; // 灭的时间
		// Same id NOTIFY_ID as MsgListener, so a push notification and a chat notification replace
		// each other.
		mNotificationManager.notify(Constants.NOTIFY_ID, mNotification);
	}
	
	// 获取PendingIntent
	public PendingIntent getDefalutIntent() {
		// A tap always opens WelcomeActivity, whatever the message contents; with request code 0
		// and FLAG_UPDATE_CURRENT it shares the PendingIntent slot used by MsgListener for the
		// same activity.
		Intent intent = new Intent(context, WelcomeActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
}
