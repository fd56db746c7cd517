/*
 * Receives a broadcast and takes no action, since onReceive has an empty body.
 */
package com.belnevo.zzt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceive extends BroadcastReceiver{

	Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
