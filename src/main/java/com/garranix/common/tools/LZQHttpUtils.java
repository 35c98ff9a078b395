/*
 * Sends one HTTP request through a new xUtils HttpUtils for each call, passing the method, url,
 * params and callback straight through; the response reaches callBack as a String.
 */
package com.garranix.common.tools;

import android.content.Context;

import com.lidroid.xutils.http.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 
 * 描述: 网络请求, 回调在主线程.
 */
public class LZQHttpUtils {

	public static void loadData(Context ct, HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		new HttpUtils().send(method, url, params, callBack);
	}
}
