/*
 * Context wrapper for database use that forwards every call to the wrapped base context, adding
 * nothing.
 */
package com.garranix.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 
 * 描述: 数据库所用的上下文.
 */
public class DbContext extends ContextWrapper {

	public DbContext(Context base) {
		super(base);
	}
}
