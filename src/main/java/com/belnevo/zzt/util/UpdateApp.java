/*
 * Checks a server in the background for a newer version and, if one exists, offers an update
 * dialog; accepting it downloads the APK into app storage and hands it to the installer. doWork
 * fetches JSON from Constant.UPDATE_ADDRESS and compares its versionCode with the installed one,
 * and its onPostExecute builds the dialog on the UI thread, whose positive button calls download
 * with the JSON's url. download shows a progress dialog while a second AsyncTask writes the file,
 * then dismisses the dialog and starts an ACTION_VIEW intent for the saved file.
 */
package com.belnevo.zzt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.belnevo.zzt.R;
import com.belnevo.zzt.comm.Constant;

import java.io.File;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 版本更新：服务器版本号大于本程序时询问是否更新，更新则下载APK并交给安装程序
 */
public class UpdateApp {
	private static final String APK_NAME = "zzt.apk";
	private Activity activity;

	public UpdateApp(Activity activity) {
		this.activity = activity;
	}

	//后台检查新版本
	public void doWork() {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					JSONObject json = new JSONObject(EntityUtils.toString(new DefaultHttpClient()
							.execute(new HttpGet(Constant.UPDATE_ADDRESS)).getEntity(), "UTF-8"));
					int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// The comparison is strict: a server version equal to the installed one, for
					// example 1 against 1, returns null and no dialog appears.
					return json.getInt("versionCode") > versionCode ? json : null;
				} catch (Exception e) {
					e.printStackTrace();
					// Network, parsing and missing-key failures are all swallowed, so they look
					// the same as having no update.
					return null;
				}
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				if (json == null) {
					return;
				}
				new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
						.setTitle(R.string.update_title)
						.setMessage(activity.getString(R.string.find_new_version) + json.optString("versionName")
								+ activity.getString(R.string.yes_or_no_update))
						.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs on the UI thread; the download itself moves to a background
								// task inside download.
								download(json.optString("url"));
							}
						})
						.setNegativeButton(R.string.not_update, null)
						.show();
			}
		}.execute();
	}

	//下载APK，完成后启动安装
	@SuppressWarnings("deprecation")
	private void download(final String url) {
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setMessage(activity.getText(R.string.downloading));
		// The dialog cannot be dismissed with Back, so it stays up until onPostExecute closes it.
		pd.setCancelable(false);
		pd.show();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					OutputStream out = activity.openFileOutput(APK_NAME, Context.MODE_WORLD_READABLE);
					try {
						new DefaultHttpClient().execute(new HttpGet(url)).getEntity().writeTo(out);
					} finally {
						// Closed in finally so that a failed transfer still releases the file; the
						// partly written file is left in place.
						out.close();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				pd.dismiss();
				// On failure the progress dialog simply closes and no message is shown.
				if (ok) {
					File apk = activity.getFileStreamPath(APK_NAME);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					activity.startActivity(intent);
				}
			}
		}.execute();
	}
}
