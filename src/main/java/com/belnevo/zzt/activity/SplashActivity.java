/*
 * Shows a bundled start page and, one second later, routes the user. On first launch it clears the
 * first-start flag, saves the config and opens the guide. Otherwise a saved auto-login choice runs
 * a LoginTask with the stored config, and without it the login screen opens. The config is read
 * once in onCreate and reused by the delayed runnable and by login.
 */
package com.belnevo.zzt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.belnevo.zzt.R;
import com.belnevo.zzt.model.LoginConfig;
import com.belnevo.zzt.task.LoginTask;

public class SplashActivity extends ActivitySupport {
    Intent intent;
	private WebView mWebView;
    LoginConfig login_config;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        MApplication.getInstance().addActivity(this);
        //读取保存的登录配置
        login_config = getLoginConfig();
        mWebView = (WebView) findViewById(R.id.webview_start);
        mWebView.loadUrl("file:///android_asset/start.html");
        // The Handler is created on the UI thread, so the runnable runs there 1000 ms later, while
        // start.html stays on screen.
        new Handler().postDelayed(new Runnable() {  
            public void run() {  
            	//如果是第一次启动，进入引导页
                if (login_config.isFirstStart()) 
                {
                	//修改登录配置里“第一次启动”为false
                	login_config.setFirstStart(false);
                    // The flag is saved before the guide opens, so the next launch takes the
                    // auto-login or login branch.
                    saveLoginConfig(login_config);
                    intent=new Intent(getApplicationContext(),GuideViewActivity.class);
                    startActivity(intent);
                }
                else if (login_config.isAutoLogin()) 
                {
                	//如果勾选了自动登录，就直接登录
					login();
                }
                else
                {
                	//如果没有勾选自动登录，跳转到登录页面
                	intent=new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(intent);
                }
            }  
        }, 1000);  
    }
    
	/**
     * 自动登录，去掉登录页直接进入系统的方法
     */
    private void login() {
		LoginTask lt = new LoginTask(this, login_config);
		lt.execute();
    	System.out.println(123);
	}
	@Override
    protected void onStop() {
    	super.onStop();
    }
}
