/*
 * Stands in for the backend's account part, shared/API.md §1 (/acl): password and
 * third-party login, SMS codes, registration, password reset and change, e-mail and
 * mobile binding. No SMS is sent: the last code per mobile is kept in the state and
 * tests read it through lastCode.
 */
package com.garranix.backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public final class AclApi {
	static final String DEFAULT_AVATOR = UsersApi.imageUrl("default");
	static final long CODE_LIFE = 10 * 60 * 1000L;
	private static final Random RANDOM = new Random();

	static void register(Backend b) {
		b.route("POST", "/acl", req -> login(b, req));
		b.route("POST", "/acl/oauth_login", req -> oauthLogin(b, req));
		b.route("POST", "/acl/sendvsms", req -> sendCode(b, req));
		b.route("POST", "/acl/reg/mob", req -> registerMobile(b, req));
		b.route("POST", "/acl/rpwd/check", req -> resetBySms(b, req));
		b.route("POST", "/acl/password_reset_mail", req -> resetMail(b, req));
		b.route("POST", "/acl/rpwd/submit", req -> changePassword(b, req));
		b.route("POST", "/acl/email_act", req -> bindEmail(b, req));
		b.route("POST", "/acl/mobile_bind", req -> bindMobile(b, req));
	}

	/** The last SMS code sent to a mobile (whatever its type), or null. */
	public static String lastCode(Backend b, String mobile) {
		return Backend.str(codes(b).getAsJsonObject(mobile), "code");
	}

	/** Makes the last code sent to a mobile older than its 10 minutes of life. */
	public static void expireCode(Backend b, String mobile) {
		JsonObject c = codes(b).getAsJsonObject(mobile);
		if (c != null) {
			c.addProperty("time", System.currentTimeMillis() - CODE_LIFE - 1000);
		}
	}

	// ---- login -------------------------------------------------------------------------

	private static Object login(Backend b, Backend.Req req) {
		String account = trim(req.param("account"));
		String password = req.param("password");
		if (empty(account) || empty(password)) {
			return Backend.obj("status", 0);
		}
		JsonObject user = null;
		for (JsonObject u : b.rows("users")) {
			if (account.equals(Backend.str(u, "mobile")) || account.equalsIgnoreCase(nz(Backend.str(u, "email")))) {
				user = u;
				break;
			}
		}
		if (user == null || empty(Backend.str(user, "password")) || !password.equalsIgnoreCase(Backend.str(user, "password"))) {
			return Backend.obj("status", -1);
		}
		if ("0".equals(Backend.str(user, "active"))) {
			return Backend.obj("status", -2);
		}
		return loginAnswer(b, user);
	}

	private static Object oauthLogin(Backend b, Backend.Req req) {
		String type = req.param("type");
		String openid = trim(req.param("openid"));
		if (!("weixin".equals(type) || "qq".equals(type) || "sina".equals(type)) || empty(openid) || "null".equals(openid)) {
			return Backend.obj("status", 0);
		}
		JsonObject user = null;
		for (JsonObject u : b.rows("users")) {
			if (type.equals(Backend.str(u, "oauth_type")) && openid.equals(Backend.str(u, "oauth_openid"))) {
				user = u;
			}
		}
		if (user == null) {
			String uid = b.newId();
			String nickname = trim(req.param("nickname"));
			String avator = trim(req.param("avator"));
			user = newUser(uid, empty(nickname) || "null".equals(nickname) ? "用户" + uid : nickname, "", "");
			if (!empty(avator) && !"null".equals(avator)) {
				user.addProperty("avator", avator);
			}
			user.addProperty("oauth_type", type);
			user.addProperty("oauth_openid", openid);
			b.table("users").add(user);
		}
		if ("0".equals(Backend.str(user, "active"))) {
			return Backend.obj("status", -2);
		}
		return loginAnswer(b, user);
	}

	private static Object loginAnswer(Backend b, JsonObject user) {
		JsonObject info = Backend.obj("uid", Backend.str(user, "uid"), "nickname", Backend.str(user, "nickname"),
				"mobile", nz(Backend.str(user, "mobile")), "email", nz(Backend.str(user, "email")),
				"state", Backend.str(user, "state"), "active", Backend.str(user, "active"),
				"avator", avator(user));
		JsonObject data = Backend.obj("userinfo", info, "access_token", b.issueToken(Backend.str(user, "uid")),
				"guide_apply", guideApply(user));
		return Backend.obj("status", 1, "data", data);
	}

	/** A new user row: active, never applied to be a guide. */
	static JsonObject newUser(String uid, String nickname, String mobile, String password) {
		return Backend.obj("uid", uid, "nickname", nickname, "mobile", mobile, "email", "", "password", password,
				"active", "1", "state", "1", "avator", DEFAULT_AVATOR, "guide_apply", Backend.obj("audit", -2,
						"auditime", "", "auditmsg", "", "guide_regtime", "", "state", "0"));
	}

	/** The user's guide_apply object (never applied when it has none). */
	static JsonObject guideApply(JsonObject user) {
		if (user.has("guide_apply") && user.get("guide_apply").isJsonObject()) {
			return user.getAsJsonObject("guide_apply");
		}
		JsonObject g = Backend.obj("audit", -2, "auditime", "", "auditmsg", "", "guide_regtime", "", "state", "0");
		user.add("guide_apply", g);
		return g;
	}

	static String avator(JsonObject user) {
		String a = Backend.str(user, "avator");
		return empty(a) ? DEFAULT_AVATOR : a;
	}

	// ---- SMS codes -----------------------------------------------------------------------

	private static Object sendCode(Backend b, Backend.Req req) {
		String mobile = trim(req.param("mobile"));
		String type = empty(req.param("type")) ? "register" : req.param("type");
		if (!isMobile(mobile)) {
			return Backend.status(0, "请输入正确的手机号码");
		}
		JsonObject owner = b.find("users", "mobile", mobile);
		if ("register".equals(type)) {
			if (owner != null) {
				return Backend.status(0, "该手机号码已注册");
			}
		} else if ("reset_password".equals(type)) {
			if (owner == null) {
				return Backend.status(0, "该手机号码尚未注册");
			}
		} else if ("mobile_bind".equals(type)) {
			JsonObject me = b.userOf(req);
			if (me == null) {
				return Backend.status(-9, "登录超时，请重新登录");
			}
			if (owner != null && owner != me) {
				return Backend.status(0, "该手机号码已被其他账号绑定");
			}
		} else {
			return Backend.status(0, "没有选择操作类型");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes(b).add(mobile, Backend.obj("code", code, "type", type, "time", System.currentTimeMillis()));
		return Backend.status(1, "验证码已发送至" + mobile + "，10分钟内有效");
	}

	/** null when the code is the valid last one of that type for the mobile, else the reason. */
	private static String checkCode(Backend b, String mobile, String type, String code) {
		JsonObject c = codes(b).getAsJsonObject(mobile);
		if (c == null || empty(code) || !code.trim().equals(Backend.str(c, "code")) || !type.equals(Backend.str(c, "type"))) {
			return "验证码错误";
		}
		if (System.currentTimeMillis() - c.get("time").getAsLong() > CODE_LIFE) {
			return "验证码已过期，请重新获取";
		}
		return null;
	}

	private static void useCode(Backend b, String mobile) {
		codes(b).remove(mobile);
	}

	private static JsonObject codes(Backend b) {
		if (!b.db.has("sms_codes")) {
			b.db.add("sms_codes", new JsonObject());
		}
		return b.db.getAsJsonObject("sms_codes");
	}

	// ---- registration, passwords -------------------------------------------------------------

	private static Object registerMobile(Backend b, Backend.Req req) {
		String mobile = trim(req.param("account"));
		String password = req.param("password");
		String nickname = trim(req.param("nickname"));
		if (empty(mobile) || empty(password) || empty(nickname) || empty(req.param("smscode"))) {
			return Backend.status(0, "请填写完整的注册信息");
		}
		if (!isMobile(mobile)) {
			return Backend.status(0, "请输入正确的手机号码");
		}
		if (b.find("users", "mobile", mobile) != null) {
			return Backend.status(0, "该手机号码已注册");
		}
		String wrong = checkCode(b, mobile, "register", req.param("smscode"));
		if (wrong != null) {
			return Backend.status(0, wrong);
		}
		useCode(b, mobile);
		b.table("users").add(newUser(b.newId(), nickname, mobile, password.toLowerCase()));
		return Backend.obj("status", 1, "data", "注册成功，请使用手机号码登录");
	}

	private static Object resetBySms(Backend b, Backend.Req req) {
		String mobile = trim(req.param("mobile"));
		String password = req.param("new_pwd");
		if (empty(mobile) || empty(password) || empty(req.param("smscode"))) {
			return Backend.status(0, "请填写完整的信息");
		}
		JsonObject user = b.find("users", "mobile", mobile);
		if (user == null) {
			return Backend.status(0, "该手机号码尚未注册");
		}
		String wrong = checkCode(b, mobile, "reset_password", req.param("smscode"));
		if (wrong != null) {
			return Backend.status(0, wrong);
		}
		useCode(b, mobile);
		user.addProperty("password", password.toLowerCase());
		return Backend.obj("status", 1, "info", "密码已重置，请使用新密码登录");
	}

	private static Object resetMail(Backend b, Backend.Req req) {
		String email = trim(req.param("email"));
		boolean known = !empty(email) && userByEmail(b, email) != null;
		return Backend.obj("status", known ? 1 : 0, "code", known ? 1 : 0);
	}

	private static Object changePassword(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.status(0, "登录超时"); // the screen knows 1, 0, -1, -2 only
		}
		String cur = req.param("cur_pwd");
		String next = req.param("new_pwd");
		if (empty(cur) || empty(next)) {
			return Backend.status(0, "修改失败");
		}
		if (!cur.equalsIgnoreCase(nz(Backend.str(user, "password")))) {
			return Backend.status(-1, "原密码错误");
		}
		user.addProperty("password", next.toLowerCase());
		return Backend.status(1, "修改成功");
	}

	// ---- binding ------------------------------------------------------------------------------

	private static Object bindEmail(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.status(-9, "登录超时");
		}
		String email = trim(req.param("email"));
		if (empty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Backend.status(0, "邮箱格式不正确");
		}
		if (!empty(Backend.str(user, "email"))) {
			return Backend.status(0, "已绑定邮箱");
		}
		JsonObject owner = userByEmail(b, email);
		if (owner != null && owner != user) {
			return Backend.status(0, "该邮箱已被其他账号绑定");
		}
		String password = req.param("password");
		boolean needsPassword = empty(Backend.str(user, "mobile"));
		if (needsPassword && empty(password)) {
			return Backend.status(0, "请设置密码");
		}
		user.addProperty("email", email);
		if (needsPassword) {
			user.addProperty("password", password.toLowerCase());
		}
		return Backend.status(1, "绑定成功");
	}

	private static Object bindMobile(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.status(0, "登录超时"); // the screen knows 1, 0, -6 only
		}
		String mobile = trim(req.param("mobile"));
		if (!isMobile(mobile) || empty(req.param("smscode"))) {
			return Backend.status(0, "绑定失败");
		}
		if (checkCode(b, mobile, "mobile_bind", req.param("smscode")) != null) {
			return Backend.status(-6, "验证码错误");
		}
		JsonObject owner = b.find("users", "mobile", mobile);
		if (owner != null && owner != user) {
			return Backend.status(0, "该手机号码已被其他账号绑定");
		}
		String password = req.param("password");
		boolean needsPassword = empty(Backend.str(user, "mobile")) && empty(Backend.str(user, "email"));
		if (needsPassword && empty(password)) {
			return Backend.status(0, "请设置密码");
		}
		useCode(b, mobile);
		user.addProperty("mobile", mobile);
		if (needsPassword) {
			user.addProperty("password", password.toLowerCase());
		}
		return Backend.status(1, "绑定成功");
	}

	// ---- small helpers ------------------------------------------------------------------------

	private static JsonObject userByEmail(Backend b, String email) {
		for (JsonObject u : b.rows("users")) {
			if (email.equalsIgnoreCase(nz(Backend.str(u, "email")))) {
				return u;
			}
		}
		return null;
	}

	static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static String trim(String s) {
		return s == null ? null : s.trim();
	}
}
