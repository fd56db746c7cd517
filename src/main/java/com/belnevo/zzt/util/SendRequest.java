/*
 * Posts form parameters as a UTF-8 URL-encoded body and returns the response body decoded as
 * UTF-8, using Constant.APP_COOKIE_STORE so that cookies from earlier responses, such as a login
 * session, are sent and new ones are kept.
 */
package com.belnevo.zzt.util;

import com.belnevo.zzt.comm.Constant;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SendRequest {
	/**
	 * 以UTF-8表单POST参数，带登录Cookie，返回响应文本，失败返回null
	 */
	public static String sendPost(List<NameValuePair> params, String url) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// A new client is built for every call, so the shared cookie store is the only state
			// carried from one request to the next.
			httpClient.setCookieStore(Constant.APP_COOKIE_STORE);
			return EntityUtils.toString(httpClient.execute(httpPost).getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions give null; an HTTP error status still returns its body as text.
			return null;
		}
	}
}
