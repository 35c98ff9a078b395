/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service no
 * registry serves: the listener of a location request.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
