/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the body
 * parameters of a POST or PUT, text fields and files.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	final List<String[]> fields = new ArrayList<String[]>();
	final List<Object[]> files = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}
}
