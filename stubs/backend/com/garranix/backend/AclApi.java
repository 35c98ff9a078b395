package com.garranix.backend;

import com.google.gson.JsonObject;

/** The backend stand-in's part for shared/API.md §1: /acl. */
final class AclApi {

	static void register(Backend b) {
		b.route("POST", "/acl", req -> login(b, req));
	}

	/** Password login by mobile or e-mail: the SHA1 the app sends against the user's, then a token. */
	private static Object login(Backend b, Backend.Req req) {
		String account = req.param("account");
		JsonObject user = account == null || account.isEmpty() ? null : b.find("users", "mobile", account);
		if (user == null && account != null && !account.isEmpty()) {
			user = b.find("users", "email", account);
		}
		if (user == null || !String.valueOf(Backend.str(user, "password")).equalsIgnoreCase(req.param("password"))) {
			return Backend.status(-1, "用户名或密码错误");
		}
		if (!"1".equals(Backend.str(user, "active"))) {
			return Backend.status(-2, "未激活的用户");
		}
		JsonObject info = Backend.obj("uid", Backend.str(user, "uid"), "nickname", Backend.str(user, "nickname"),
				"mobile", Backend.str(user, "mobile"), "email", Backend.str(user, "email"),
				"state", Backend.str(user, "state"), "active", Backend.str(user, "active"),
				"avator", Backend.str(user, "avator"));
		return Backend.obj("status", 1, "data", Backend.obj("userinfo", info,
				"access_token", b.issueToken(Backend.str(user, "uid")), "guide_apply", user.get("guide_apply")));
	}
}
