/*
 * Login screen that fills its form from the saved LoginConfig. It may start LoginTask on its own,
 * and otherwise starts it when the user taps login. The launch extra "autologin" set to true
 * clears the saved auto-login flag, and "reLogin" set to true skips the automatic attempt. The two
 * checkboxes are kept consistent with each other. The register and forgot-password links open
 * LoadUrlActivity with a server or asset address.
 */
package com.belnevo.zzt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevo.zzt.R;
import com.belnevo.zzt.comm.Constant;
import com.belnevo.zzt.model.LoginConfig;
import com.belnevo.zzt.task.LoginTask;

public class LoginActivity extends ActivitySupport implements View.OnClickListener {
	/** 登录按钮 */
	Button login_btn = null;
	/** 输入框：用户名、密码输入框 */
	EditText edt_username, edt_password;
	/** 记住密码、自动登录复选框 */
	CheckBox remeber_password, auto_login;
	/** 用户登陆配置  */
	LoginConfig login_config;
	/** 忘记密码、注册用户 */
	TextView find_pwd, reg_user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initActivity();
	}
	
	//返回键直接退出
	@Override
	public void onBackPressed(){
		// Back shows the exit confirmation instead of closing this screen.
		isExit();
	}
	
	/**
	 * 初始化设置
	 */
	protected void initActivity(){
		MApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// 是否注销或者被挤下线
		boolean isLogout = intent.getBooleanExtra("autologin", false);
		find_pwd = (TextView) findViewById(R.id.find_pwd);
		reg_user = (TextView) findViewById(R.id.reg_user);
		find_pwd.setClickable(true);// 找回密码
		find_pwd.setOnClickListener(this);
		reg_user.setClickable(true);
		reg_user.setOnClickListener(this);
		login_config = getLoginConfig();
		// Example: launched with autologin=true while auto-login is saved as true, the flag is
		// saved as false. The check below then finds it off, and no task starts.
		if (isLogout) {
			if (login_config.isAutoLogin()) {
				login_config.setAutoLogin(false);
				saveLoginConfig(login_config);
			}
		}
		// 是否重新登陆
		boolean relogin = intent.getBooleanExtra("reLogin", false);
		// The automatic LoginTask starts before the views are looked up. It works on login_config
		// exactly as read from preferences.
		if (!relogin) {
			if (login_config.isAutoLogin()) {
				LoginTask loginTask = new LoginTask(LoginActivity.this,login_config);
				loginTask.execute();
			}
		}
		login_btn = (Button) findViewById(R.id.ui_login_btn);
		edt_username = (EditText) findViewById(R.id.ui_username_input);
		edt_password = (EditText) findViewById(R.id.ui_password_input);
		remeber_password = (CheckBox) findViewById(R.id.remember);
		auto_login = (CheckBox) findViewById(R.id.autologin);
		edt_username.setText(login_config.getUsername());
		// The username is always filled, but the password is filled only when remember was saved
		// as true.
		if(login_config.isRemember()){
			edt_password.setText(login_config.getPassword());
		}
		remeber_password.setChecked(login_config.isRemember());
		remeber_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// Unchecking remember also unchecks auto-login, and checking auto-login
						// (below) checks remember. This stops auto-login from staying on after
						// remember is turned off in the form.
						if (isChecked) {
						} else {
							auto_login.setChecked(false);
						}
					}
				});
		auto_login.setChecked(login_config.isAutoLogin());
		auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							remeber_password.setChecked(true);
						}
					}
				});
		login_btn.setOnClickListener(this);
	}

	/**
	 * 实现OnClickListener接口，自动实现 onClick方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_login_btn:
			// The username is checked before the password. Either failure shows a toast and starts
			// no task.
			if (edt_username.getText().toString().equals("")) {
				Toast.makeText(this, R.string.empty_username, Toast.LENGTH_SHORT).show();
			} else if (edt_password.getText().toString().equals("")) {
				Toast.makeText(this, R.string.empty_password, Toast.LENGTH_SHORT).show();
			} else {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Device and SIM identifiers come from TelephonyManager, whose calls need the
				// phone-state permission.
				login_config.setImei(tm.getDeviceId()); //手机唯一标示
				login_config.setImsi(tm.getSubscriberId());  //SIM卡唯一标示
				login_config.setUsername(edt_username.getText().toString());
				login_config.setPassword(edt_password.getText().toString());

				login_config.setRemember(remeber_password.isChecked());
				// With remember off, the field is cleared at once, but the password stays in
				// login_config for the task.
				if (!login_config.isRemember()) {
					edt_password.setText("");
				}
				login_config.setAutoLogin(auto_login.isChecked());
				// 开启登陆任务
				LoginTask loginTask = new LoginTask(LoginActivity.this,login_config);
				loginTask.execute();
			}
			break;
		case R.id.reg_user:
			Intent intent = new Intent(this,LoadUrlActivity.class);  
		    // The registration page is served from Constant.SERVER_HTTP, while the forgot-password
		    // page is a bundled asset.
		    intent.putExtra("url", Constant.SERVER_HTTP + "/app/user/daxuereg");  
		    startActivity(intent);
			break;
		case R.id.find_pwd:
			Intent findintent = new Intent(this,LoadUrlActivity.class);  
			findintent.putExtra("url", "file:///android_asset/appframework-2.1.1/findpassword.html");  
		    startActivity(findintent);
			break;
		}
	}

}
