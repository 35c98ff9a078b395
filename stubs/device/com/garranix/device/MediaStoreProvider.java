/*
 * Stand-in for the device's media store (the provider of authority "media" that a phone
 * has and the Robolectric host lacks), registered by the host side (AppTestBase) where the
 * app is run here, not by the app's manifest. It answers only the call that a camera
 * request asks of it: with targetSdkVersion 19 the system scans the file:// Uri of
 * MediaStore.EXTRA_OUTPUT first ("scan_file" with the file's path), and this hands back
 * the Uri of that same file, so the camera writes the file that the app named.
 */
package com.garranix.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
