/*
 * Converts between JSON text and objects through one shared Gson instance; Gson returns null for
 * null JSON input.
 */
package com.garranix.common.tools;

import com.google.gson.Gson;

/**
 * 
 * 描述: json与实体的转换.
 */
public class GsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T jsonTobean(String json, Class<T> c) {
		return gson.fromJson(json, c);
	}

	public static String beanTojson(Object bean) {
		return gson.toJson(bean);
	}
}
