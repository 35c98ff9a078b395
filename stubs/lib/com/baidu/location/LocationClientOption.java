/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service no
 * registry serves: request options; the device stand-in has no use for them.
 */
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	public void setServiceName(String name) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPoiNumber(int number) {
	}

	public void disableCache(boolean disable) {
	}
}
