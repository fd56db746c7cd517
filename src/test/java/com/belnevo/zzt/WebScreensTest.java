/*
 * Robolectric tests for MainActivity and LoadUrlActivity: the role page and session cookie,
 * warnings about a changed phone or SIM, the page bridge methods, network and location reporting,
 * the custom WebView clients and Back navigation, and the login screen's links to web pages. main
 * always adds roleId index, so every MainActivity built here loads INDEX. Dialog titles are read
 * through the shadow of the latest dialog.
 */
package com.belnevo.zzt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belnevo.zzt.activity.LoadUrlActivity;
import com.belnevo.zzt.activity.LoginActivity;
import com.belnevo.zzt.activity.MainActivity;
import com.belnevo.zzt.activity.SplashActivity;
import com.belnevo.zzt.comm.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** 主界面、网页桥 zztjs、定位、网页对话框、注册与找回密码页 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	/**
	 * The bundled page MainActivity is expected to load for role index.
	 */
	static final String INDEX = "file:///android_asset/appframework-2.1.1/index.html";

	MainActivity main(Intent intent) {
		// The extra is put on the intent passed in, so the caller's intent is changed too.
		return Robolectric.buildActivity(MainActivity.class, intent.putExtra("roleId", "index")).setup().get();
	}

	WebView webView(android.app.Activity activity, int id) {
		return (WebView) activity.findViewById(id);
	}

	String title(Object dialog) {
		return shadowOf((AlertDialog) dialog).getTitle().toString();
	}

	@Test
	public void mainPageShowsRolePageWithLoginCookie() throws Exception {
		MainActivity activity = main(TestSupport.login("alice", "123", "860001", "460001"));
		assertEquals(INDEX, shadowOf(webView(activity, R.id.tutorialView)).getLastLoadedUrl());
		// Pages loaded from file URLs are expected to run without universal access from file URLs.
		assertFalse(webView(activity, R.id.tutorialView).getSettings().getAllowUniversalAccessFromFileURLs());
		String session = Constant.APP_COOKIE_STORE.getCookies().get(0).getValue();
		// The session cookie from the HTTP client's store must be copied into the WebView cookie
		// manager for Constant.LOGIN_INDEX, so web pages use the same session.
		assertTrue(CookieManager.getInstance().getCookie(Constant.LOGIN_INDEX).contains("ZZTSESSION=" + session));
	}

	@Test
	public void changedPhoneOrSimIsShown() {
		MainActivity activity = main(new Intent().putExtra("isChangeMobile", true).putExtra("isChangeNum", true));
		// When both flags are set, one combined warning title is shown rather than two separate
		// ones.
		assertEquals(activity.getString(R.string.change_phone_num), title(ShadowAlertDialog.getLatestDialog()));
		main(new Intent().putExtra("isChangeNum", true));
		assertEquals(activity.getString(R.string.change_num), title(ShadowAlertDialog.getLatestDialog()));
		main(new Intent().putExtra("isChangeMobile", true));
		assertEquals(activity.getString(R.string.change_phone), title(ShadowAlertDialog.getLatestDialog()));
	}

	@Test
	public void bridgeOpensPagesAndShares() {
		MainActivity activity = main(new Intent());
		activity.toURL("file:///android_asset/appframework-2.1.1/findpassword.html");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("file:///android_asset/appframework-2.1.1/findpassword.html", page.getStringExtra("url"));
		activity.mShare("掌中通分享");
		// mShare starts a chooser, and the actual send intent is carried inside it as
		// EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("掌中通分享", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void changeNetworkTellsMobileOtherOrNone() {
		MainActivity activity = main(new Intent());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears activities started during setup, so the null check below sees only what
		// changeNetwork starts.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Mobile gives 1, another connected type gives 0, and no network gives -1 and also opens
		// the system settings.
		assertEquals(1, activity.changeNetwork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(0, activity.changeNetwork());
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, activity.changeNetwork());
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void userInfoGivesIdsAndLocationOnceKnown() {
		MainActivity activity = main(new Intent());
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860001");
		shadowOf(tm).setSubscriberId("460001");
		// Before any location fix the latitude and longitude are empty, which leaves the two
		// trailing commas.
		assertEquals("860001,460001,,", activity.getUserInfo());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idling delivers the simulated fix to the activity's location listener.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("860001,460001,39.9,116.4", activity.getUserInfo());
	}

	@Test
	public void pageDialogsAreAnsweredAndLinksStayInApp() {
		MainActivity activity = main(new Intent());
		WebView wv = webView(activity, R.id.tutorialView);
		WebChromeClient client = shadowOf(wv).getWebChromeClient();
		final boolean[] answer = new boolean[1];
		// This JsResult passes its result to the callback, so answer records whether the dialog
		// confirmed it.
		client.onJsAlert(wv, INDEX, "网络类型：1", new JsResult(r -> answer[0] = r.getResult()));
		assertEquals(Constant.PROMPT, title(ShadowAlertDialog.getLatestDialog()));
		assertEquals("网络类型：1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		TestSupport.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(answer[0]);
		answer[0] = false;
		client.onJsConfirm(wv, INDEX, "确定注销吗？", new JsResult(r -> answer[0] = r.getResult()));
		TestSupport.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(answer[0]);
		JsResult no = new JsResult(r -> fail());
		client.onJsConfirm(wv, INDEX, "确定注销吗？", no);
		TestSupport.click(AlertDialog.BUTTON_NEGATIVE);
		// The negative button cancels the result instead of confirming it.
		assertTrue(shadowOf(no).wasCancelled());

		// Returning true means the app handles the link itself, loading it in the same view.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1/zzt/news"));
		assertEquals("http://127.0.0.1/zzt/news", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInPageOrAsksToExit() {
		MainActivity activity = main(new Intent());
		WebView wv = webView(activity, R.id.tutorialView);
		// With two entries in history, canGoBack is true, so the first Back returns to the
		// previous page without a dialog.
		shadowOf(wv).pushEntryToHistory(INDEX + "#main");
		shadowOf(wv).pushEntryToHistory("file:///android_asset/appframework-2.1.1/findpassword.html");
		wv.loadUrl("file:///android_asset/appframework-2.1.1/findpassword.html");
		activity.onBackPressed();
		assertEquals(INDEX + "#main", wv.getUrl());
		assertNull(ShadowAlertDialog.getLatestDialog());
		activity.onBackPressed();
		// With no earlier page left, Back asks whether to exit.
		assertEquals(activity.getString(R.string.is_exit), title(ShadowAlertDialog.getLatestDialog()));

		LoadUrlActivity page = Robolectric.buildActivity(LoadUrlActivity.class, new Intent().putExtra("url", INDEX)).setup().get();
		shadowOf(webView(page, R.id.webview_reg)).pushEntryToHistory(INDEX);
		shadowOf(webView(page, R.id.webview_reg)).pushEntryToHistory(INDEX + "#main");
		// LoadUrlActivity also steps back through history first, and finishes only when no earlier
		// entry remains.
		page.onBackPressed();
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void loginLinksOpenRegisterAndFindPasswordPages() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.reg_user).performClick();
		// The register link opens a server page by passing its address in the url extra.
		assertEquals(Constant.SERVER_HTTP + "/app/user/daxuereg", shadowOf(login).getNextStartedActivity().getStringExtra("url"));
		login.findViewById(R.id.find_pwd).performClick();
		Intent find = shadowOf(login).getNextStartedActivity();
		LoadUrlActivity page = Robolectric.buildActivity(LoadUrlActivity.class, find).setup().get();
		assertEquals("file:///android_asset/appframework-2.1.1/findpassword.html", shadowOf(webView(page, R.id.webview_reg)).getLastLoadedUrl());
		assertFalse(webView(page, R.id.webview_reg).getSettings().getAllowUniversalAccessFromFileURLs());
		// mainPage goes back to the login screen, while restartApplication starts again from
		// splash.
		page.mainPage();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.restartApplication();
		assertEquals(SplashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
