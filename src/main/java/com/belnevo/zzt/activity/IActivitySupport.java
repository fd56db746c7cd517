/*
 * Contract the shared base activity fulfils, so other code can reach toasts, the progress dialog,
 * the login preferences, the application object and the login service through one handle.
 */
package com.belnevo.zzt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.belnevo.zzt.model.LoginConfig;

public interface IActivitySupport {
	void isExit();
	void showToast(String text, int longint);
	void showToast(String text);
	ProgressDialog getProgressDialog();
	Context getContext();
	// 获得配置信息
	LoginConfig getLoginConfig();
	//读写用的SharedPreferences
	SharedPreferences getLoginUserSharedPre();
	//保存登陆配置
	void saveLoginConfig(LoginConfig loginConfig);
	//获得全局的Application
	MApplication getMApplication();
	//启动服务
	void startService();
	//停止服务
	void stopService();
}
