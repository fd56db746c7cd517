/*
 * Shows the page named by the "url" extra in a WebView and exposes this activity to that page's
 * JavaScript as "zztjs". The page can call isExit, restartApplication and mainPage, which are all
 * marked @JavascriptInterface. The back key walks back through the WebView history before closing
 * the screen.
 */
package com.belnevo.zzt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belnevo.zzt.R;
import com.belnevo.zzt.util.ZZTWebChromeClient;
import com.belnevo.zzt.util.ZZTWebViewClient;

// 注册,加载本地
public class LoadUrlActivity extends ActivitySupport{
	
	WebView wv;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadurl);
		MApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
	    // This is null if the starter put no "url" extra. LoginActivity passes either a server
	    // address or a bundled asset page.
	    String url = intent.getStringExtra("url");
	    wv = (WebView) findViewById(R.id.webview_reg);
		//获取Browser的设置对象
		WebSettings websetting = wv.getSettings();
		//设置当前WebView为有效支持Javascript版本
		websetting.setJavaScriptEnabled(true);
		//添加JS接口对象
		wv.addJavascriptInterface(this, "zztjs");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
		    // Stops JavaScript in file: pages, such as the bundled asset pages, from reading
		    // content of any origin; the setting exists from API 16.
		    websetting.setAllowUniversalAccessFromFileURLs(false);
		}
		//加载链接地址
		wv.loadUrl(url);
		//设置不用系统浏览器打开,直接显示在当前Webview
		wv.setWebViewClient(new ZZTWebViewClient());
		//设置WebChromeClient类
		wv.setWebChromeClient(new ZZTWebChromeClient(this));
	}
	//返回键直接返回
	@Override
	public void onBackPressed(){
		if(wv.canGoBack()){
        	wv.goBack();
        }else{
        	finish();
        }
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	
	/*
	 * JS代码调用Android函数,start
	 */
	@JavascriptInterface
	public void restartApplication(){
		Intent intent = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP removes any activities above the launch activity when it is already in the
		// task, so the app returns to its start screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@JavascriptInterface
	public void mainPage(){
		//注册成功跳转登陆界面
		//判断Acitivity是否存在,
        Intent intentExist = new Intent();
        intentExist.setClassName("com.belnevo.zzt.activity",
                "LoginActivity");
        // If the lookup by explicit class name finds nothing, the method falls back to an intent
        // built from the LoginActivity class on the application context.
        if (context.getPackageManager().resolveActivity(intentExist, 0) == null) {
        	//不存在则启动
        	intentExist = new Intent(context.getApplicationContext(), LoginActivity.class);
            context.startActivity(intentExist);
        }else{
        	context.startActivity(intentExist);
        }
	}
	
	/*
	 * JS代码调用Android函数,end
	 */
	
	
	
}
