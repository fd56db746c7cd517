// 替身：百度定位SDK（本机取不到）的 LocationClientOption。只用定位间隔；坐标不转换（给出 Android 定位的经纬度），地址与方向不提供。
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		/**
		 * Baidu's enum also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean isNeedDeviceDirect) {
	}
}
