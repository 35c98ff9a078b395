/*
 * Holds a generic response with status, code, data, info, error and several optional string
 * fields.
 */
package com.garranix.domain;

public class StatusItem {

	public int status;
	public String data;
	public String info;
	public int code;
	public String error;
	public String src;
	public String dl_url;
	public String time;
}
