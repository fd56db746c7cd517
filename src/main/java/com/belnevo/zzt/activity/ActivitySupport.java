/*
 * Base activity that every screen here extends. onCreate sets up the login preferences, a themed
 * progress dialog and a themed alert builder, and registers the activity with the shared
 * MApplication. Login settings round-trip through one SharedPreferences file via saveLoginConfig
 * and getLoginConfig. The exit dialog ends the session through stopService before calling
 * MApplication.exit. Subclasses must call super.onCreate first, because every helper here reads
 * the fields it fills.
 */
package com.belnevo.zzt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.belnevo.zzt.R;
import com.belnevo.zzt.comm.Constant;
import com.belnevo.zzt.model.LoginConfig;
import com.belnevo.zzt.service.LoginService;
import com.belnevo.zzt.task.LogoutTask;

public class ActivitySupport extends Activity implements IActivitySupport {
	protected Context context = null;
	protected NotificationManager notificationManager;
	protected ProgressDialog pg = null;
	protected SharedPreferences preferences;
	protected MApplication mApplication;
	AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// All login keys below are read from and written to this private file named by
		// Constant.LOGIN_SET.
		preferences = getSharedPreferences(Constant.LOGIN_SET, Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		pg = new ProgressDialog(new ContextThemeWrapper(context, R.style.CustomLoginProgress));
		mApplication = (MApplication) getApplication();
		// Registering here lets mApplication.exit(), called from the exit dialog, reach this
		// activity.
		mApplication.addActivity(this);
		//弹出对话框主题
		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
	}
	
	/**
	 * 应用退出
	 */
	@Override
	@JavascriptInterface
	public void isExit() {
		//网页经 zztjs 调用时不在主线程，对话框要到主线程上显示
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			// The one builder field is reused on every call, so the title and both buttons are set
			// again each time before show().
			builder.setTitle(R.string.is_exit)
			.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				   dialog.dismiss();
				}
			})
			.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// On confirm, the login service is stopped and the logout task started before
					// the application closes its activities.
					stopService();
					mApplication.exit();
				}
			})
			.show();
			}
		});
	}

	/**
	 * 消息提示
	 */
	@Override
	public void showToast(String text, int longint) {
		Toast.makeText(context, text, longint).show();
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public ProgressDialog getProgressDialog() {
		return pg;
	}

	@Override
	public Context getContext() {
		return context;
	}
	
	@Override
	public SharedPreferences getLoginUserSharedPre() {
		return preferences;
	}
	
	@Override
	public void saveLoginConfig(LoginConfig loginConfig){
		// Each key gets its own edit() and synchronous commit(), so saving runs seven separate
		// writes on the calling thread.
		preferences.edit().putString(Constant.USERNAME, loginConfig.getUsername()).commit();
		preferences.edit().putString(Constant.PASSWORD, loginConfig.getPassword()).commit();
		preferences.edit().putString(Constant.IMEI, loginConfig.getImei()).commit();
		preferences.edit().putString(Constant.IMSI, loginConfig.getImsi()).commit();
		preferences.edit().putBoolean(Constant.IS_AUTOLOGIN, loginConfig.isAutoLogin()).commit();
		preferences.edit().putBoolean(Constant.IS_REMEMBER, loginConfig.isRemember()).commit();
		preferences.edit().putBoolean(Constant.IS_FIRSTSTART, loginConfig.isFirstStart()).commit();
	}

	@Override
	public LoginConfig getLoginConfig() {
		// The object from LoginConfig.getConfig() is filled from preferences. On a fresh install
		// the strings are null, auto-login and remember are false, and first-start is true.
		LoginConfig loginConfig = LoginConfig.getConfig();
		loginConfig.setUsername(preferences.getString(Constant.USERNAME, null));
		loginConfig.setPassword(preferences.getString(Constant.PASSWORD, null));
		loginConfig.setImei(preferences.getString(Constant.IMEI, null));
		loginConfig.setImsi(preferences.getString(Constant.IMSI, null));
		loginConfig.setAutoLogin(preferences.getBoolean(Constant.IS_AUTOLOGIN, false));
		loginConfig.setRemember(preferences.getBoolean(Constant.IS_REMEMBER, false));
		loginConfig.setFirstStart(preferences.getBoolean(Constant.IS_FIRSTSTART, true));
		return loginConfig;
	}
	
	@Override
	public MApplication getMApplication(){
		return mApplication;
	}
	
	@Override
	public void stopService() {
		// Stops LoginService and then runs a LogoutTask asynchronously with no arguments.
		Intent intent = new Intent(context, LoginService.class);
		context.stopService(intent);
		//用户退出登陆
		LogoutTask task = new LogoutTask();
		task.execute();
	}
	
	@Override
	public void startService() {
		// The intent is found by the action Constant.OPENFIRE_LOGIN. setPackage keeps it inside
		// this app, which Android requires for implicit service intents from API 21.
		Intent openfire_service = new Intent();
		openfire_service.setAction(Constant.OPENFIRE_LOGIN);
		openfire_service.setPackage(getPackageName());
		startService(openfire_service);
	}

}
