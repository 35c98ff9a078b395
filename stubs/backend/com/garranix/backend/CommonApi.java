/*
 * Stands in for the backend's update check (shared/API.md §9: /common/compare_version) and
 * the download of the app's apk named by app_version.dl_url (a small generated placeholder
 * archive, since the real apk can't be had).
 */
package com.garranix.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class CommonApi {

	static void register(final Backend b) {
		b.route("GET", "/common/compare_version", req -> compare(b, req));
		b.route("GET", "/download/(.+\\.apk)", req -> apk(b, req));
	}

	private static JsonObject version(Backend b) {
		return b.db.has("app_version") ? b.db.getAsJsonObject("app_version") : new JsonObject();
	}

	/** The dotted numeric parts of a version ("1.0.2" -> 1, 0, 2), or null. */
	private static int[] parts(String v) {
		if (v == null || !v.trim().matches("\\d{1,9}(\\.\\d{1,9})*")) {
			return null;
		}
		String[] p = v.trim().split("\\.");
		int[] out = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			out[i] = Integer.parseInt(p[i]);
		}
		return out;
	}

	private static int compare(int[] x, int[] y) {
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int a = i < x.length ? x[i] : 0;
			int c = i < y.length ? y[i] : 0;
			if (a != c) {
				return Integer.compare(a, c);
			}
		}
		return 0;
	}

	private static Object compare(Backend b, Backend.Req req) {
		int[] mine = parts(req.param("v"));
		int[] latest = parts(Backend.str(version(b), "version"));
		if (!"android".equals(req.param("d")) || mine == null || latest == null) {
			return Backend.status(-1, "检测版本失败");
		}
		if (compare(mine, latest) < 0) {
			return Backend.obj("status", 0, "info", "发现新版本 " + Backend.str(version(b), "version"),
					"dl_url", Backend.str(version(b), "dl_url"));
		}
		return Backend.obj("status", 1, "info", "已经是最新版本");
	}

	private static Object apk(Backend b, Backend.Req req) throws IOException {
		String url = Backend.str(version(b), "dl_url");
		String path = url == null ? null : URI.create(url).getRawPath();
		if (path == null || !req.path.equals(path.replaceAll("/+", "/"))) {
			return null;
		}
		// Unlike a real Android package, this archive holds only one text entry, with no
		// AndroidManifest.xml and no signature. It is served with the apk content type, but
		// Android's package installer cannot install it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("assets/placeholder.txt"));
			zip.write(("Garranix " + Backend.str(version(b), "version") + " (placeholder apk of the backend stand-in)\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		req.contentType = "application/vnd.android.package-archive";
		return bytes.toByteArray();
	}
}
