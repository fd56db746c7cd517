/*
 * Background service that logs into an XMPP server with the stored credentials and rebroadcasts
 * every incoming chat message. onStartCommand starts a worker thread that prepares a Looper,
 * connects, logs in and then loops. Smack's listeners pass each message to the handler. The
 * handler sends an intent with action Constant.OPENFIRE_MSG_RECEIVER and the packet id, sender and
 * body as extras. login sets the connection field, and onDestroy disconnects it.
 */
package com.belnevo.zzt.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belnevo.zzt.comm.Constant;
import com.belnevo.zzt.model.LoginConfig;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class LoginService extends Service implements Runnable{

	private Context context;
	LoginConfig login_config;
	private static int PORT = 5222;
	ChatManager chatManager;
	XMPPConnection connection;

	/**
	 * Built while the service is constructed on the main thread, so handleMessage runs there and
	 * relies on context having been set in onCreate.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

	    @Override
	    public void handleMessage(Message m) {
	        org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) m.obj;
	        Intent intent = new Intent();
	        intent.setAction(Constant.OPENFIRE_MSG_RECEIVER);  
	        intent.putExtra("id", msg.getPacketID());
	        intent.putExtra("title", msg.getFrom());
	        intent.putExtra("message", msg.getBody());
	        context.sendBroadcast(intent);
	        
	   	}
	};

	// Load the reconnection manager so it registers itself with Smack
	static {
		try {    
            Class.forName("org.jivesoftware.smack.ReconnectionManager");  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		connection.disconnect();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		login_config = LoginConfig.getConfig();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Thread t = new Thread(this);
		t.start();
		// Not sticky: if the process is killed, the system does not restart the service until it
		// is started again.
		return START_NOT_STICKY;
	}
	
	/**
	 * Returns false only on XMPPException; other runtime exceptions propagate to run.
	 */
	public boolean login(String username, String password){
		
		boolean is_login = true;
		ConnectionConfiguration config = new ConnectionConfiguration(Constant.OPENFIRE_ADDRESS, PORT);
		// Reconnection is allowed and SASL is disabled, so Smack uses its non-SASL authentication
		// for login.
		config.setReconnectionAllowed(true);
		config.setSASLAuthenticationEnabled(false);
		connection = new XMPPConnection(config);
		try
		{
			connection.connect();
            connection.login(username, password, "zzt_client");  
            ChatManager chatManager = connection.getChatManager();
            chatManager.addChatListener(new MyChatManagerListener());
        } catch (XMPPException e) {  
        	is_login = false;
            e.printStackTrace();
        }
		return is_login;
	}

	@Override
	public void run() {
		// prepare must precede Looper.loop below, which then blocks this worker thread after the
		// login attempt.
		Looper.prepare();
		try
		{
			if(login(login_config.getUsername(), login_config.getPassword())==false)
			{
				Log.e(Constant.TAG, "登录失败");
			}
		}catch (IllegalStateException in)
		{
			in.printStackTrace();
			Log.e(Constant.TAG, "登录异常");
		}
		Looper.loop();
		Looper.myLooper().quit();
	}
	
	class MyChatManagerListener implements ChatManagerListener
	{

		@Override
		public void chatCreated(final Chat chat, boolean arg1) {
			
			chat.addMessageListener(new MessageListener()
			{

				@Override
				public void processMessage(final Chat chat, org.jivesoftware.smack.packet.Message msg) {
					chat.getThreadID();
					// Smack calls this on its own thread; handing the packet to handler moves the
					// broadcast onto the main thread.
					Message m = handler.obtainMessage();
					m.obj=msg;
					m.sendToTarget();
				}
			});
		}
	}
}
