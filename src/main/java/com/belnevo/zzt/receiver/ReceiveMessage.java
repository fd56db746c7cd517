/*
 * Turns a broadcast carrying id, title and message extras into a system notification that opens
 * MainActivity, then posts the id to Constant.MSG_HREF on a new thread. onReceive fills the shared
 * message array before it starts that thread, and run reads only the first entry.
 */
package com.belnevo.zzt.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnevo.zzt.R;
import com.belnevo.zzt.activity.MainActivity;
import com.belnevo.zzt.comm.Constant;
import com.belnevo.zzt.util.SendRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReceiveMessage extends BroadcastReceiver implements Runnable{

	/**
	 * Ordered as id, title, body: run sends index 0 and the notification text is index 2.
	 */
	String[] message;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Context c = context.getApplicationContext(); 
		message = new String[]{intent.getExtras().getString("id"), intent.getExtras().getString("title"), intent.getExtras().getString("message")};
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification noti = new Notification();
		noti.icon = android.R.drawable.star_big_on;

		Intent it = new Intent();
		it.setClass(c, MainActivity.class);
		noti.defaults = Notification.DEFAULT_ALL;
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		// Request code 0 and flags 0 with the same target intent make every notification reuse one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, it, 0);
		noti.setLatestEventInfo(c, c.getText(R.string.zzt_notification), message[2], contentIntent);
		// Fixed id 0 means a new message replaces the previous notification instead of adding
		// another.
		nm.notify(0, noti);
		
		// Acknowledge receipt to the server off the main thread
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id", message[0]));
		SendRequest.sendPost(params, Constant.MSG_HREF);
	}

}
