/*
 * Robolectric runner that starts the app from its launcher intent and prints each screen it
 * reaches: first the activity name, then the visible text and WebView URLs found by walking the
 * view tree. next follows whatever activity the previous screen started, after letting background
 * tasks finish. When -Dzzt.user is set, it also moves to the last guide page, presses its button
 * and logs in with the given name and password.
 */
package com.belnevo.zzt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevo.zzt.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动器（不在平常的测试里）：像手机一样从桌面图标启动掌中通，打印落到的界面和界面上的文字。
 * 给了 -Dzzt.user=用户名:密码 时，再从引导页进入登录页，用它登录（先启动 stubs/server 的服务器替身）。
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		show(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
		// One second of simulated main-looper time lets the splash screen's delayed navigation
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity screen = next();
		String user = System.getProperty("zzt.user");
		// Without a user, or when splash started nothing, the run stops after the first screen.
		if (user == null || screen == null) {
			return;
		}
		((ViewPager) screen.findViewById(R.id.guidePages)).setCurrentItem(3);
		// Idling lets the pager attach page 3, the last of the four guide layouts, so its button1
		// can be found on the activity.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.button1).performClick();
		// The fields then take the text before the first colon and everything after it, because a
		// split limit of 2 keeps any further colons inside the password.
		screen = next();
		((EditText) screen.findViewById(R.id.ui_username_input)).setText(user.split(":", 2)[0]);
		((EditText) screen.findViewById(R.id.ui_password_input)).setText(user.split(":", 2)[1]);
		screen.findViewById(R.id.ui_login_btn).performClick();
		next();
	}

	/** 打开程序接着启动的界面 */
	@SuppressWarnings("unchecked")
	Activity next() throws Exception {
		TestSupport.settle();
		// A null intent means the screen started nothing, which ends the chain.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return show(Robolectric.buildActivity(screen, intent).setup().get());
	}

	Activity show(Activity activity) {
		System.out.println("== 界面：" + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	void print(View view) {
		// WebViews are reported by URL and not descended into; TextViews, which include buttons
		// and edit fields, print only when shown, so hidden labels are skipped.
		if (view instanceof WebView) {
			System.out.println("网页：" + ((WebView) view).getUrl());
		} else if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
