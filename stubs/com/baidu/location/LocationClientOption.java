// Stand-in for LocationClientOption of the Baidu location SDK (com.baidu.location), which no registry serves as
// used: the request settings that SplashActivity gives. No positioning exists here, so nothing reads them.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int millis) {
	}

	public void setIsNeedAddress(boolean b) {
	}

	public void setOpenGps(boolean b) {
	}
}
