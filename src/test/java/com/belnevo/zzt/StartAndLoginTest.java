/*
 * Robolectric tests for the splash screen's routing, the guide pager, the login form's checks and
 * checkbox linking, and app-wide exit. startAndWait launches from the launcher intent, advances
 * time and background tasks, and returns the intent splash started. The zzt_login_set preferences
 * decide between first start, auto-login and the login form, and tests write them directly to
 * choose a path.
 */
package com.belnevo.zzt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belnevo.zzt.activity.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 启动、引导页、登录页表单、退出 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zzt_login_set", 0);

	Intent startAndWait() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belnevo.zzt");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Splash shows a bundled page before moving on.
		assertEquals("file:///android_asset/start.html", shadowOf((WebView) splash.findViewById(R.id.webview_start)).getLastLoadedUrl());
		// One simulated second lets splash's delayed step run; settle then completes any login
		// task it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.settle();
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsGuideOnce() throws Exception {
		// A fresh install goes to the guide and clears isFirstStart, so a second launch in the
		// same test goes straight to login.
		assertEquals(GuideViewActivity.class.getName(), startAndWait().getComponent().getClassName());
		assertFalse(prefs.getBoolean("isFirstStart", true));
		assertEquals(LoginActivity.class.getName(), startAndWait().getComponent().getClassName());
	}

	@Test
	public void savedAutoLoginLogsInWithoutForm() throws Exception {
		// Started only so auto-login has a server to reach; alice with 123 is the stub's default
		// account.
		TestSupport.server();
		prefs.edit().putBoolean("isFirstStart", false).putBoolean("isAutoLogin", true)
				.putString("username", "alice").putString("password", "123").commit();
		Intent main = startAndWait();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("index", main.getStringExtra("roleId"));
	}

	@Test
	public void guidePagesShowDotsAndButtonOpensLogin() {
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(3);
		// Moving to page 3 both attaches the last page, so button1 can be found, and moves the
		// focused dot to the fourth position.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewGroup);
		// One dot per guide layout.
		assertEquals(4, dots.getChildCount());
		assertEquals(R.drawable.page_indicator, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_focused, shadowOf(((ImageView) dots.getChildAt(3)).getDrawable()).getCreatedFromResId());
		guide.findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndLinksCheckboxes() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.ui_login_btn).performClick();
		// The username is checked first, so with both fields empty only the username message
		// shows.
		assertEquals(login.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) login.findViewById(R.id.ui_username_input)).setText("alice");
		login.findViewById(R.id.ui_login_btn).performClick();
		assertEquals(login.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());

		CheckBox remember = (CheckBox) login.findViewById(R.id.remember), auto = (CheckBox) login.findViewById(R.id.autologin);
		// Checking auto-login also checks remember, and unchecking remember clears auto-login, so
		// auto-login is never left on without remember.
		auto.setChecked(true);
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		assertFalse(auto.isChecked());
	}

	@Test
	public void exitAsksThenClosesEveryScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoadUrlActivity page = Robolectric.buildActivity(LoadUrlActivity.class, new Intent().putExtra("url", "file:///android_asset/start.html")).setup().get();
		//网页的 zztjs.isExit() 在桥线程上调用
		Thread bridge = new Thread(page::isExit);
		bridge.start();
		// Joining waits for isExit to post its dialog; idling the main looper then shows it.
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button on this exit dialog is expected to close nothing.
		TestSupport.click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(login.isFinishing() || page.isFinishing());
		login.onBackPressed();
		// The neutral button finishes every screen opened so far and stops LoginService.
		TestSupport.click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(login.isFinishing() && page.isFinishing());
		assertEquals("com.belnevo.zzt.service.LoginService", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
