/*
 * Holds one shared, mutable set of login settings (credentials, device identifiers, and the
 * auto-login, remember and first-start flags), reached through getConfig; every caller reads and
 * writes the same instance, and nothing here stores it anywhere.
 */
package com.belnevo.zzt.model;

/**
 * 登录配置，全局共用一个实例
 */
public class LoginConfig {
	/**
	 * Created eagerly when the class loads, so getConfig never returns null.
	 */
	private static LoginConfig config = new LoginConfig();
	private String username;
	private String password;
	private String imei;
	private String imsi;
	private boolean autoLogin;
	private boolean remember;
	private boolean firstStart;

	public static LoginConfig getConfig() {
		return config;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}
}
