/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a response as
 * RequestCallBack.onSuccess receives it.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
