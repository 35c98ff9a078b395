package com.garranix.backend;

/**
 * The backend stand-in's part for shared/API.md §10: the push server's device binding
 * (/ZJ_ios_push/zj/...). A device registers its udid at start, with the uid of the user
 * logged in on it; Backend.push then hands messages for that user to it.
 */
final class PushApi {

	static void register(final Backend b) {
		b.route("POST", "/ZJ_ios_push/zj/addUDID", req -> bind(b, req.param("udid"), ""));
		b.route("POST", "/ZJ_ios_push/zj/(addloginuid|adduid)", req -> bind(b, req.param("udid"), req.param("uid")));
	}

	private static Object bind(Backend b, String udid, String uid) {
		if (udid == null || udid.isEmpty() || uid == null || (!uid.isEmpty() && b.user(uid) == null)) {
			return Backend.status(0, "参数错误");
		}
		b.devices.put(udid, uid);
		return Backend.status(1, "");
	}
}
