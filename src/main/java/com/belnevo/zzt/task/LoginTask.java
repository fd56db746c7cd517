/*
 * Performs the HTTP login in the background and routes the user once it finishes. onPreExecute
 * shows the activity's progress dialog. doInBackground posts account, password, IMEI and IMSI to
 * Constant.LOGIN_ADDRESS and parses the JSON reply into the json, data and flag fields.
 * onPostExecute reads those fields on the UI thread. On success it keeps the session cookies,
 * starts the service, saves the config and opens MainActivity; on error it shows the server's
 * message and may open LoginActivity.
 */
package com.belnevo.zzt.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belnevo.zzt.R;
import com.belnevo.zzt.activity.IActivitySupport;
import com.belnevo.zzt.activity.LoginActivity;
import com.belnevo.zzt.activity.MainActivity;
import com.belnevo.zzt.comm.Constant;
import com.belnevo.zzt.model.LoginConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Integer, Integer>
{

	private LoginConfig login_config;
	private Context context;
	JSONObject json;
	private ProgressDialog pd;
	private IActivitySupport activitySupport;
	/**
	 * Written by login from the reply's data object and passed to MainActivity as extras.
	 */
	boolean is_change_mobile;
	boolean is_change_num;
	JSONObject data;
	String roleId;
	
	public LoginTask(IActivitySupport activitySupport, LoginConfig loginConfig) {
		this.activitySupport = activitySupport;
		this.login_config = loginConfig;
		this.pd = activitySupport.getProgressDialog();
		this.context = activitySupport.getContext();
	}

	@Override
	protected void onPreExecute()
	{
		pd.setTitle(R.string.logining);
		pd.setMessage(context.getText(R.string.login_wait));
		pd.show();
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		return login();
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		pd.dismiss();
		Intent intent;
		switch (result)
		{
		case Constant.LOGIN_SECCESS:
			// Cookies the shared store collected during the login POST; an empty list leaves
			// Constant.APP_COOKIE as it was.
			List<Cookie> cookies = Constant.APP_COOKIE_STORE.getCookies();
			if (!cookies.isEmpty())
			{
				Constant.APP_COOKIE = cookies;
			}
			intent = new Intent();
			// Both branches build the same intent; a first start also clears the flag before
			// saveLoginConfig stores the config.
			if (login_config.isFirstStart())
			{
				intent.setClass(context, MainActivity.class);
				intent.putExtra("isChangeMobile", is_change_mobile);
				intent.putExtra("isChangeNum", is_change_num);
				intent.putExtra("roleId", roleId);
				login_config.setFirstStart(false);
			}
			else
			{
				intent.setClass(context, MainActivity.class);
				intent.putExtra("isChangeMobile", is_change_mobile);
				intent.putExtra("isChangeNum", is_change_num);
				intent.putExtra("roleId", roleId);
			}
			activitySupport.startService();
			activitySupport.saveLoginConfig(login_config);
			context.startActivity(intent);
			break;

		case Constant.LOGIN_ERROR:
			try
			{
				String message = (String) context.getText(R.string.unrecoverable_error);
				// json stays null if the request failed before a reply was parsed, so the generic
				// text is shown; a reply without a message key throws JSONException and skips the
				// toast.
				if (json != null)
					message = json.getString("message");
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

				Intent intent_exist = new Intent();
				intent_exist.setClassName("com.belnevo.zzt.activity", "MainActivity");

				// Only when no activity resolves for this component is LoginActivity opened with
				// reLogin set.
				if (context.getPackageManager().resolveActivity(intent_exist, 0) == null)
				{
					Intent intent_not_exist = new Intent(context.getApplicationContext(), LoginActivity.class);
					intent_not_exist.putExtra("reLogin", true);
					context.startActivity(intent_not_exist);
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		default:
		}
		super.onPostExecute(result);
	}

	private Integer login()
	{
		String u = login_config.getUsername();
		String p = login_config.getPassword();
		String imei = this.login_config.getImei();
		String imsi = this.login_config.getImsi();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", u));
		params.add(new BasicNameValuePair("password", p));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));

		try
		{
			HttpPost httpPost = new HttpPost(Constant.LOGIN_ADDRESS);
			HttpContext httpContext = new BasicHttpContext();
			// Sharing Constant.APP_COOKIE_STORE keeps the server's session cookies for later
			// requests, which LogoutTask reuses.
			httpContext.setAttribute(ClientContext.COOKIE_STORE, Constant.APP_COOKIE_STORE);

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpPost.setHeader(new BasicHeader("zzt", "zzt_header"));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			
			HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);
			StringBuilder builder = new StringBuilder();

			if (httpResponse.getEntity() != null)
			{
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				for (String s = bufferedReader.readLine(); s != null; s = bufferedReader
						.readLine())
				{
					builder.append(s);
				}
				bufferedReader.close();
			}
			// The response body has been read fully above, so the client can be shut down before
			// parsing.
			httpClient.getConnectionManager().shutdown();
			
			if (builder != null)
			{
				json = new JSONObject(builder.toString());
				data = json.getJSONObject("data");
			}
			
			// Flags change only when data holds both imei and imsi. Example: the server's imei
			// matches the device but its imsi differs, so only is_change_num becomes true. A
			// missing roleId then falls back to index.
			if (data.optString("imei", null) != null && data.optString("imsi", null) != null)
			{
				if (!data.getString("imei").equals(imei))
					is_change_mobile = true;
				if (!data.getString("imsi").equals(imsi))
					is_change_num = true;
				if (data.optString("roleId", null) != null)
					roleId = data.getString("roleId");
				else
					roleId = "index";
			}
			
			// Any status other than error counts as success, e.g. "ok" gives LOGIN_SECCESS; a
			// missing data object or status key throws and yields LOGIN_ERROR.
			if (!(json.getString("status")).equals("error"))
			{
				return Constant.LOGIN_SECCESS;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return Constant.LOGIN_ERROR;
		}
		return Constant.LOGIN_ERROR;
	}
}
