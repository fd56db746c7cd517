package com.belnevo.zzt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.belnevo.zzt.comm.Constant;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowAlertDialog;

import stub.ZztServer;

/** 测试共用：本机的服务器替身，以及等后台任务做完 */
public class Jobs {
	private static ZztServer server;

	public static ZztServer server() throws Exception {
		if (server == null) {
			server = new ZztServer(Constant.SERVER_HTTP).start(Constant.PORT);
			server.users.put("alice", "123");
		}
		return server;
	}

	/** 按下最近弹出的对话框的按钮 */
	public static void click(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等排队的 AsyncTask 做完，再让主线程处理它们的结果 */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			final CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					latch.countDown();
				}
			});
			latch.await(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
