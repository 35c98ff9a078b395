/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service no
 * registry serves: the geofence client, which the app only creates.
 */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
