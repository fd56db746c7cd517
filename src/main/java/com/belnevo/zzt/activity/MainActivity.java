/*
 * Hosts the main screen: a WebView shows a bundled HTML page chosen by the roleId extra, and the
 * activity itself is exposed to that page as zztjs, so page scripts can open URLs, log out, share
 * text, ask for the network type and read device identifiers with the last location. Location
 * fixes arrive in onReceiveLocation and are kept in myLat for getUserInfo. initActivity must run
 * before any page call, because it creates tm, wv and shareIntent, which those methods use.
 */
package com.belnevo.zzt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.belnevo.zzt.R;
import com.belnevo.zzt.comm.Constant;
import com.belnevo.zzt.util.UpdateApp;
import com.belnevo.zzt.util.ZZTWebChromeClient;
import com.belnevo.zzt.util.ZZTWebViewClient;

import org.apache.http.cookie.Cookie;

public class MainActivity extends ActivitySupport implements BDLocationListener
{
	/**
	 * Created and started in initActivity and stopped in onDestroy; it stays null if initActivity
	 * never ran, which is why onDestroy checks it.
	 */
	LocationClient mLocationClient = null;
	//系统服务-获取手机设备相关信息：IMEI、IMSI
	TelephonyManager tm;
	//程序内置浏览器
	WebView wv ;
	//经纬度
	LatLng myLat;
	//分享intent
	Intent shareIntent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		initActivity();
	}

	/**
	 * 页面初始化方法
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected  void initActivity()
	{
		MApplication.getInstance().addActivity(this);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		//定位设置
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	//设置定位模式
		locationOption.setCoorType("bd09ll");			//返回的定位结果是百度经纬度
		// 1000*60*60*2 = 7,200,000 ms between periodic fixes; requestLocation below asks for a fix
		// straight after start instead of waiting for the first period.
		locationOption.setScanSpan(1000*60*60*2); //每两个小时定位一次
		locationOption.setIsNeedAddress(true);			//返回的定位结果包含地址信息
		locationOption.setNeedDeviceDirect(true);		//返回的定位结果包含手机机头的方向
		mLocationClient = new LocationClient(getApplicationContext());  //声明LocationClient类
		mLocationClient.setLocOption(locationOption);
		mLocationClient.registerLocationListener(this); //注册监听函数
		mLocationClient.start();
		mLocationClient.requestLocation();
		this.wv = (WebView) findViewById(R.id.tutorialView);  //打开内置网页的  webview
		String appCacheDir;
		//设置WebView属性
		WebSettings websetting = wv.getSettings();
		websetting.setDomStorageEnabled(true);			//启用DOM本地存储
		appCacheDir = getApplicationContext().getDir("cache", MODE_PRIVATE).getPath();
		websetting.setAppCachePath(appCacheDir);		//设置缓存路径
		websetting.setAllowFileAccess(true);			//启用或禁用访问文件数据
        websetting.setAppCacheEnabled(true);			//网页缓存	
		websetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		websetting.setJavaScriptEnabled(true);			//启用 JavaScrip
		websetting.setJavaScriptCanOpenWindowsAutomatically(true); //使用 window.open 打开浏览器
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//低版本无此设置
			websetting.setAllowUniversalAccessFromFileURLs(false);
        }
		// Page scripts reach this activity as window.zztjs; on JELLY_BEAN_MR1 and later only
		// methods annotated with @JavascriptInterface are callable.
		wv.addJavascriptInterface(this, "zztjs");//向内置网页添加可被js访问的方法
		wv.setWebViewClient(new ZZTWebViewClient());//设置WebView客户端
		wv.requestFocusFromTouch();
		wv.setHorizontalScrollBarEnabled(false); //水平
		wv.setVerticalScrollBarEnabled(false);  //垂直
		wv.setWebChromeClient(new ZZTWebChromeClient(this));//设置webview弹出  以及 提示框
		
		//加载网页
		Intent intent = this.getIntent();
		String roleId = intent.getStringExtra("roleId");
		CookieSyncManager.createInstance(this);
		//同步登录Cookie到WebView
		CookieManager cookieManager = CookieManager.getInstance();
		// When Constant.APP_COOKIE is null, the NullPointerException is caught here and the cookie
		// copy is skipped.
		try {
					for (int i = 0; i<Constant.APP_COOKIE.size(); i++)
					{
						Cookie sessionCookie = Constant.APP_COOKIE.get(i);
						if (sessionCookie != null)
						{    
						      // Each cookie becomes a string such as name=value; domain=d and is
						      // stored against LOGIN_INDEX, so the WebView carries the session
						      // obtained at login; sync runs after every cookie.
						      String cookieString = sessionCookie.getName() + "="+ sessionCookie.getValue() + "; domain=" +sessionCookie.getDomain();
						      //同步操作
						      cookieManager.setCookie(Constant.LOGIN_INDEX, cookieString);
						      CookieSyncManager.getInstance().sync();
				     	}
					}
			} catch ( NullPointerException e) {
				  wv.loadUrl("file:///android_asset/appframework-2.1.1/"+Uri.encode(String.valueOf(roleId))+".html");
			}
			// roleId picks the asset page: a roleId of 3 loads appframework-2.1.1/3.html, and
			// Uri.encode escapes characters that are not URL-safe.
			wv.loadUrl("file:///android_asset/appframework-2.1.1/"+Uri.encode(String.valueOf(roleId))+".html");
			//设置分享实现的文本类型
			shareIntent = new Intent(Intent.ACTION_SEND);
			// Built once here and reused by every mShare call, which only replaces EXTRA_TEXT.
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
			//判断号码或手机是否有修改
		    boolean is_change_mobile = intent.getBooleanExtra("isChangeMobile", false);
		    boolean is_change_num = intent.getBooleanExtra("isChangeNum", false);
		    
		    //弹出修改提示窗
		    if(is_change_mobile && is_change_num)
		    {
		    	// At most one dialog appears: both flags give change_phone_num, a single flag
		    	// gives change_num or change_phone, and neither flag shows nothing.
		    	builder.setTitle(R.string.change_phone_num)
		    	.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() 
		    	{  
			    	@Override
			    	public void onClick(DialogInterface dialog, int id) 
			    	{  
			    		dialog.dismiss();  
				    }
			    })
			    .show();
		    }
		    else if(is_change_num)
		    {
		    	builder.setTitle(R.string.change_num)
		    	.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() 
		    	{  
			    	@Override
			    	public void onClick(DialogInterface dialog, int id) 
			    	{  
			    		dialog.dismiss();  
				    }  
				})
				.show();
		    }
		    else if(is_change_mobile)
		    {
		    	builder.setTitle(R.string.change_phone)
		    	.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() 
		    	{  
			    	@Override
			    	public void onClick(DialogInterface dialog, int id) 
			    	{  
			    		dialog.dismiss();  
				    }  
				})
				.show();
		    }

			//检测版本更新
			UpdateApp app = new UpdateApp(this);
			app.doWork();
		}
	
	/**
	 * 显示网页的方法
	 * @param url
	 */
	 @JavascriptInterface 
	 public void toURL(String url)
	 {
		 Intent intent = new Intent(this, LoadUrlActivity.class); 
		 intent.putExtra("url", url);
		 startActivity(intent);
	 }
	 
	 /**
	  * 退出系统时调用的方法
	  */
	 @JavascriptInterface
	 public void logoutMApp()
	 {
		 // stopService from ActivitySupport runs first, then the login screen opens with autologin
		 // set to true.
		 stopService();
		 Intent intent = new Intent(this, LoginActivity.class); 
		 intent.putExtra("autologin",true);
		 startActivity(intent);
	 }
	 
	 /**
	  * 分享文本
	  * @param str
	  */
	 @JavascriptInterface
	 public void mShare(String str)
	 {
		 	// Each call overwrites EXTRA_TEXT on the shared intent; the chooser is titled with
		 	// this activity's title.
		 	shareIntent.putExtra(Intent.EXTRA_TEXT, str);
			startActivity(Intent.createChooser(shareIntent, getTitle()));
	 }
	 
	 /**
	  * 判断手机网络类型的方法
	  * @return
	  *  1 移动网络
	  *  0 其他网络（如WIFI）
	  *  -1 无可用连接
	  */
	 @JavascriptInterface
	 public int changeNetwork()
	 {
		 // Stays -1 both with no active network and with one that is not available; in the first
		 // case the system Settings screen is also opened, but the result is still -1.
		 int network = -1;
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		 NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		 if (activeNetInfo == null) 
		 {
		     //启动Android默认的设置界面
			 startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		 } 
		 else if (activeNetInfo.isAvailable())
		 {
		      //判断网络连接类型
		     if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
		     {
		        //移动数据
		    	 network = 1;
		     }
		     else  //WIFI
		     {  
		    	 // Every type other than mobile, not only Wi-Fi, gives 0.
		    	 network = 0;
		     }  
		 }
		 return network;
	 }
	
	 /**
	  * 获取用户IMEI、IMSI及经纬度，以逗号分隔
	  */
	 @JavascriptInterface
	 public String getUserInfo()
	 {
		 // The result always has four comma-separated fields, IMEI,IMSI,latitude,longitude: for
		 // example A,B,39.9,116.4 after a fix, or A,B,, before one; a null id is written as the
		 // text null by string concatenation.
		 String userinfo = tm.getDeviceId();
		 //獲取IMSI
		 userinfo += ","+tm.getSubscriberId();
		 if(null != myLat)
		 {
			 userinfo +=","+Double.toString(myLat.latitude);
			 userinfo +=","+Double.toString(myLat.longitude);
		 }
		 else
		 {
			 userinfo +=",";
			 userinfo +=",";
		 }
		 return userinfo;
	 }
	 
	 @Override
	 public void onDestroy() 
	 {
		super.onDestroy();
		if (mLocationClient != null)
		{
			mLocationClient.stop();
		}
     }
	 
	/**
	 * The main page of index.html counts as the root: back there goes to isExit even if history
	 * exists, while elsewhere back walks the WebView history first.
	 */
	@Override
	public void onBackPressed()
	{
		//运行web网页back
		 if (this.wv.getUrl().equals("file:///android_asset/appframework-2.1.1/index.html#main")) {
		     this.isExit();
		 } else if (this.wv.canGoBack()) {//判断页面可回退
		     this.wv.goBack();
		 } else {
		     this.isExit();
		 }
	} 

	@Override
	public void onReceiveLocation(BDLocation location) 
	{
		if (location != null)
		{
			// A null location is ignored, so myLat keeps the previous fix.
			myLat = new LatLng(location.getLatitude(), location.getLongitude());
		}
	}
}
