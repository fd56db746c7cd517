/*
 * Replaces the WebView's JavaScript alert and confirm with the app's themed dialogs. dialog builds
 * a non-cancelable dialog whose positive button confirms the JsResult; onJsConfirm adds a negative
 * button that cancels it. Both return true, so the WebView waits for the app's dialog instead of
 * showing its own.
 */
package com.belnevo.zzt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belnevo.zzt.R;
import com.belnevo.zzt.comm.Constant;

/**
 * 网页的alert()、confirm()用程序自己的对话框显示
 */
public class ZZTWebChromeClient extends WebChromeClient {
	private Activity activity;

	public ZZTWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	private AlertDialog.Builder dialog(String message, final JsResult result) {
		// The dialog cannot be dismissed without a button, so every dialog ends by completing the
		// JsResult and the page's script is never left waiting.
		return new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
				.setTitle(Constant.PROMPT)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(Constant.CONFIRM, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		dialog(message, result).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		dialog(message, result).setNegativeButton(Constant.CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		}).show();
		return true;
	}
}
