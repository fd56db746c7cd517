// 替身：百度地图SDK（本机取不到）的 SDKInitializer；替身无须初始化。
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty here, unlike Baidu's real method, which initializes the map SDK.
	 */
	public static void initialize(Context context) {
	}
}
