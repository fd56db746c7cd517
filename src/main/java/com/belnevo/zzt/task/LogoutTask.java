/*
 * Sends a logout GET to Constant.LOGINOUT_ADDRESS in the background, attaching the shared cookie
 * store so the request carries the logged-in session. Exceptions are only printed, and the result
 * is always null.
 */
package com.belnevo.zzt.task;

import android.os.AsyncTask;

import com.belnevo.zzt.comm.Constant;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogoutTask extends AsyncTask<Integer, Integer, Integer>
{
	@Override
	protected Integer doInBackground(Integer... params)
	{
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(Constant.LOGINOUT_ADDRESS);

			if (Constant.APP_COOKIE_STORE != null)
			{
				httpClient.setCookieStore(Constant.APP_COOKIE_STORE);
			}

			httpClient.execute(httpGet);
			httpClient.getConnectionManager().shutdown();
			

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
