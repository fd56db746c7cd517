/*
 * Shared helpers for the Robolectric tests: a ZztServer stub started once on first use, a routine
 * that fills in and submits the login form, a dialog button press, and settle to drain AsyncTasks.
 * The stub is kept in a static field, so it and any users added to it persist across tests in the
 * same JVM.
 */
package com.belnevo.zzt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belnevo.zzt.activity.LoginActivity;
import com.belnevo.zzt.comm.Constant;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.ZztServer;

/** 测试共用：本机的服务器替身、填表登录、按对话框按钮、等后台任务做完 */
public class TestSupport {
	private static ZztServer server;

	public static ZztServer server() throws Exception {
		if (server == null) {
			// Started once on Constant.PORT; alice with password 123 and role index is the default
			// account.
			server = new ZztServer(Constant.SERVER_HTTP).start(Constant.PORT);
			server.users.put("alice", "123");
			server.roles.put("alice", "index");
		}
		return server;
	}

	/** 在登录页填表登录，返回登录后打开的界面 */
	public static Intent login(String name, String password, String imei, String imsi) throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Sets the device and subscriber ids that LoginActivity reads, so tests can simulate a
		// changed phone or SIM.
		shadowOf(tm).setDeviceId(imei);
		shadowOf(tm).setSubscriberId(imsi);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.ui_username_input)).setText(name);
		((EditText) activity.findViewById(R.id.ui_password_input)).setText(password);
		((CheckBox) activity.findViewById(R.id.remember)).setChecked(true);
		// Remember was checked just above, so the credentials are saved, which later tests read
		// back.
		activity.findViewById(R.id.ui_login_btn).performClick();
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** 按下最近弹出的对话框的按钮 */
	public static void click(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等排队的 AsyncTask 做完，再让主线程处理它们的结果 */
	public static void settle() throws InterruptedException {
		// Three rounds handle chains where an onPostExecute queues another task: each round waits
		// until the serial executor reaches a marker runnable, then idles the main looper so the
		// finished tasks' onPostExecute runs.
		for (int i = 0; i < 3; i++) {
			final CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					latch.countDown();
				}
			});
			// Waits at most 10 s, and the result is ignored, so a stuck task does not stop the
			// test from continuing.
			latch.await(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
