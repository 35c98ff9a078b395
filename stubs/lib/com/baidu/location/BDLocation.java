/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service no
 * registry serves: a located position; its city, or null when none was found.
 */
package com.baidu.location;

public class BDLocation {
	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
