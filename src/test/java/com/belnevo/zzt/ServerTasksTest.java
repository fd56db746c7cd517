/*
 * Robolectric tests that run the login, push notification, logout and update flows against the
 * local ZztServer stub started by TestSupport. Each test drives real activities and services, then
 * checks the intents they start, the saved preferences, the dialogs, and the sessions and receipts
 * the stub records. The stub is shared by the whole run, so tests add their own users and put
 * versionCode back when they are done.
 */
package com.belnevo.zzt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belnevo.zzt.activity.LoginActivity;
import com.belnevo.zzt.activity.MainActivity;
import com.belnevo.zzt.comm.Constant;
import com.belnevo.zzt.service.LoginService;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ZztServer;

/** 经服务器替身的登录、推送、注销、版本更新 */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginOpensMainSavesConfigAndStartsPush() throws Exception {
		Intent main = TestSupport.login("alice", "123", "860001", "460001");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// TestSupport.server gives alice the role index, and that role reaches MainActivity as the
		// roleId extra.
		assertEquals("index", main.getStringExtra("roleId"));
		// With defaults of true, this passes only when both extras are present and false.
		assertFalse(main.getBooleanExtra("isChangeMobile", true) || main.getBooleanExtra("isChangeNum", true));
		// A new login screen starts with the saved name and password, because TestSupport.login
		// checks the remember box.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice", ((EditText) again.findViewById(R.id.ui_username_input)).getText().toString());
		assertEquals("123", ((EditText) again.findViewById(R.id.ui_password_input)).getText().toString());
		// The push service is started by action string; the push test below resolves that intent
		// to LoginService.
		assertEquals("zzt_login_service", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		// TestSupport.login returns whatever activity was started next, here the login screen
		// again.
		Intent again = TestSupport.login("alice", "bad", "860001", "460001");
		// The toast is expected to carry the server's reply text unchanged.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra("reLogin", false));
	}

	@Test
	public void userWithoutRoleOpensIndexPage() throws Exception {
		// carol has a password but no role entry, and still lands on index.
		TestSupport.server().users.put("carol", "789");
		assertEquals("index", TestSupport.login("carol", "789", "860002", "460002").getStringExtra("roleId"));
	}

	@Test
	public void changedPhoneAndSimAreFlagged() throws Exception {
		TestSupport.server().users.put("bob", "456");
		// The first login records phone 111 and SIM 222 for bob; each later login is compared with
		// the previous one, so 333/222 flags only the phone and 333/444 flags only the SIM.
		TestSupport.login("bob", "456", "111", "222");
		Intent phone = TestSupport.login("bob", "456", "333", "222");
		assertTrue(phone.getBooleanExtra("isChangeMobile", false));
		assertFalse(phone.getBooleanExtra("isChangeNum", true));
		Intent sim = TestSupport.login("bob", "456", "333", "444");
		assertFalse(sim.getBooleanExtra("isChangeMobile", true));
		assertTrue(sim.getBooleanExtra("isChangeNum", false));
	}

	@Test
	public void pushedMessageBecomesNotificationAndIsAcknowledged() throws Exception {
		TestSupport.login("alice", "123", "860001", "460001");
		Intent started = shadowOf(app).getNextStartedService();
		Class<?> service = Class.forName(app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		assertEquals(LoginService.class, service);
		// The service is created and given a start command directly, because Robolectric only
		// records startService calls and does not run the service.
		Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
		// The loop below runs at most 150 rounds of 100 ms, about 15 s, and pushes again every 20
		// rounds (2 s) until notification 0 appears.
		String id = null;
		Notification notification = null;
		//登录后、聊天监听挂上前推来的消息会丢，所以没有通知就隔一会再推
		for (int i = 0; i < 150 && notification == null; i++) {
			if (id == null || i % 20 == 0) {
				// The stub answers with the message id, which shows up in receipts once the app
				// acknowledges the message.
				id = post("/push", "to=alice&message=%E4%BD%A0%E5%A5%BD");
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		}
		assertEquals("你好", shadowOf(notification).getContentText());
		assertEquals(app.getString(R.string.zzt_notification), shadowOf(notification).getContentTitle());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Acknowledgement is asynchronous, so this waits up to 50 × 100 ms = 5 s for the receipt.
		for (int i = 0; i < 50 && !TestSupport.server().receipts.contains(id); i++) {
			Thread.sleep(100);
		}
		assertTrue(TestSupport.server().receipts.contains(id));
	}

	/** 向服务器替身发POST，成功时返回回答，否则null */
	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.SERVER_HTTP + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Any status other than 200 returns null without reading the error stream.
		return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), "UTF-8") : null;
	}

	@Test
	public void logoutEndsSessionAndTurnsAutoLoginOff() throws Exception {
		Intent main = TestSupport.login("alice", "123", "860001", "460001");
		// The first cookie in the shared store is taken to be the session the stub issued at
		// login.
		String session = Constant.APP_COOKIE_STORE.getCookies().get(0).getValue();
		assertTrue(TestSupport.server().sessions.containsKey(session));
		// Auto-login is forced on so the test can see logout turn it off again.
		app.getSharedPreferences("zzt_login_set", 0).edit().putBoolean("isAutoLogin", true).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		activity.logoutMApp();
		TestSupport.settle();
		assertFalse(TestSupport.server().sessions.containsKey(session));
		assertEquals(LoginService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent back = shadowOf(activity).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertFalse(((CheckBox) login.findViewById(R.id.autologin)).isChecked());
		assertFalse(app.getSharedPreferences("zzt_login_set", 0).getBoolean("isAutoLogin", true));
		// A second settle checks that the login screen does not then log in by itself and start
		// another activity.
		TestSupport.settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		ZztServer server = TestSupport.server();
		File apk = File.createTempFile("zzt", ".apk");
		// Four arbitrary bytes; the test only checks that the downloaded copy has exactly the same
		// bytes.
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4 });
		server.apk = apk;
		// A server versionCode of 2 makes MainActivity find a newer build on start and show the
		// update dialog.
		server.versionCode = 2;
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("roleId", "index")).setup().get();
			TestSupport.settle();
			assertEquals(app.getString(R.string.update_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			TestSupport.click(AlertDialog.BUTTON_POSITIVE);
			TestSupport.settle();
			Intent install = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent carries a file URI, so its path points at the downloaded copy
			// that is compared with the served file.
			assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			// Restored in finally so that other tests sharing the stub see no update, even if an
			// assertion above fails.
			server.versionCode = 1;
		}
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("roleId", "index")).setup();
		TestSupport.settle();
		// With the server back at version 1, no dialog appears, which shows the offer depends only
		// on the version comparison.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
