/*
 * Holds app-wide constants: server and messaging addresses, login result codes, preference keys
 * and prompt text. It also holds the mutable static cookie store and cookie list that the HTTP
 * login code and MainActivity share.
 */
package com.belnevo.zzt.comm;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * SERVER_HTTP comes from the zzt.server system property when it is set, or else a built-in
 * default, and every address below is that base plus a path; for example, LOGIN_INDEX is the base
 * followed by /index. OPENFIRE_ADDRESS can be overridden the same way through zzt.openfire.
 */
public class Constant {

    /*** TAG */
    public static final String TAG = "zzt";
    
    /*** 服务器地址 */
    public static final String SERVER_HTTP = System.getProperty("zzt.server", "http://203.0.113.10:8080/zzt");
    
    /*** 登录地址*/
    public static final String LOGIN_ADDRESS = SERVER_HTTP+"/applogin";
    
    /*** 登出*/
    public static final String LOGINOUT_ADDRESS = SERVER_HTTP+"/applogout";
    
    /*** 登录跳转地址*/
    public static final String LOGIN_INDEX = SERVER_HTTP+"/index";

    /*** 找回密码地址*/
    public static final String FIND_PWD = SERVER_HTTP+"/app/findPassword/pre";
    
    /*** 消息弹出地址*/
    public static final String MSG_HREF = SERVER_HTTP+"/app/ofmessage/daxue/qianshou/shoudao";
    
    /*** 升级APK的地址*/
    public static final String UPDATE_ADDRESS = SERVER_HTTP+"/updateapk/zzt";
    
    /** 登录状态，0登录成功，1登录失败，2未知错误，3openfire错误*/
    public static final int LOGIN_SECCESS = 0;
    /**
     * Codes 0 to 3 follow the order of the status list in the comment above.
     */
    public static final int LOGIN_ERROR = 1;
    public static final int UNKNOWERROR = 2;
    public static final int OPENFIRE_ERROR = 3;
    
    /***openfire相关变量**/
    //openfire服务器地址
    public static final String OPENFIRE_ADDRESS = System.getProperty("zzt.openfire", "203.0.113.10");
    //openfire端口号
    public static final int PORT = 5222;
    /*** openfire消息广播接收标识 */
    public static final String OPENFIRE_MSG_RECEIVER = "zzt_openfire_receiver";
    //认证信息
    public static final String OPENFIRE_LOGIN = "zzt_login_service";
    
	/*** 存储参数的文件名,用于记住密码*/
	public static final String LOGIN_SET="zzt_login_set";
	/*** 存登录配置名*/
	public static final String USERNAME="username";
	public static final String PASSWORD="password";
	public static final String IS_REMEMBER="isRemember";
	public static final String IS_AUTOLOGIN="isAutoLogin";
	public static final String IS_FIRSTSTART = "isFirstStart";
	public static final String IMEI = "imei";
	public static final String IMSI = "imsi";

	public static final String FEN_GE_FU = "#--#";
	
	/*** 用来管理COOKIE的*/
	public static CookieStore APP_COOKIE_STORE = new BasicCookieStore(); 
	/**
	 * Null until code elsewhere assigns it; MainActivity iterates it and catches the
	 * NullPointerException while it is still null.
	 */
	public static List<Cookie> APP_COOKIE;     
	
	/***网页缓存文件夹名*/
    public final static String APP_CACAHE_DIRNAME = "/zztWebCache";
	
    /*** 提示性文字*/
    public static final String PROMPT = "提示";
    public static final String CONFIRM = "确定";
    public static final String CANCEL = "取消";
}
