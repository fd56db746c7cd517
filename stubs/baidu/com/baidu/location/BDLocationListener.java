// 替身：百度定位SDK（本机取不到）的 BDLocationListener。
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
