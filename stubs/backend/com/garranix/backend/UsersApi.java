/*
 * Stands in for the backend's users part, shared/API.md §2 (/users): avatar upload (and the
 * image server GET /img that serves uploads, and a small generated picture for any other
 * name), guide applications, guide search and detail, my published routes and my
 * frequent travellers.
 */
package com.garranix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

final class UsersApi {

	static void register(Backend b) {
		b.route("GET", "/img", req -> image(b, req));
		b.route("POST", "/users/avator", req -> uploadAvator(b, req));
		b.route("GET", "/users/guide_apply", req -> guideApply(b, req));
		b.route("POST", "/users/guides", req -> applyGuide(b, req));
		b.route("GET", "/users/guides", req -> searchGuides(b, req));
		b.route("GET", "/users/guides/(\\d+)", req -> guideDetail(b, req));
		b.route("GET", "/users/pub_routes", req -> myRoutes(b, req));
		b.route("GET", "/users/apls", req -> listApls(b, req));
		b.route("POST", "/users/apls", req -> addApl(b, req));
		b.route("PUT", "/users/apls", req -> editApl(b, req));
		b.route("POST", "/users/apls_delete", req -> deleteApl(b, req));
	}

	/** The URL under which the stand-in serves an image (it already has a query for &w=&h=). */
	static String imageUrl(String name) {
		return "http://img.travel-app.example/img?f=" + name;
	}

	// ---- images ---------------------------------------------------------------------------

	/** Keeps uploaded bytes in the state (base64) and gives the name they are served under. */
	static String store(Backend b, byte[] data) {
		String name = "up" + b.newId();
		b.table("uploads").add(Backend.obj("name", name, "data", Base64.getEncoder().encodeToString(data)));
		return name;
	}

	private static Object image(Backend b, Backend.Req req) throws Exception {
		String name = AclApi.nz(req.param("f"));
		JsonObject up = b.find("uploads", "name", name);
		if (up != null) {
			byte[] data = Base64.getDecoder().decode(Backend.str(up, "data"));
			boolean png = data.length > 4 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
			req.contentType = png ? "image/png" : "image/jpeg";
			return data;
		}
		// Seed pictures: a small square in a colour of its own.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(name.hashCode() | 0x404040).getRGB();
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		req.contentType = "image/png";
		return out.toByteArray();
	}

	private static Object uploadAvator(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.status(-9, "登录超时");
		}
		byte[] data = req.files.get("avator");
		if (data == null || data.length == 0) {
			return Backend.status(0, "请选择头像图片");
		}
		String src = imageUrl(store(b, data));
		user.addProperty("avator", src);
		return Backend.obj("status", 1, "src", src);
	}

	// ---- guide application ----------------------------------------------------------------------

	private static Object guideApply(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject apply = AclApi.guideApply(user);
		JsonObject app = user.has("guide_application") ? user.getAsJsonObject("guide_application") : new JsonObject();
		JsonObject guide = user.has("guide") ? user.getAsJsonObject("guide") : new JsonObject();
		String role = Backend.str(app, "role") != null ? Backend.str(app, "role") : Backend.str(guide, "guide_role");
		String intro = Backend.str(app, "intro") != null ? Backend.str(app, "intro") : Backend.str(guide, "intro");
		JsonObject data = Backend.obj("guide_id", Backend.str(user, "uid"), "guide_role", AclApi.nz(role),
				"guide_intro", AclApi.nz(intro), "guide_bio", "", "guide_blog", "",
				"guide_regtime", Backend.str(apply, "guide_regtime"), "guide_audit", apply.get("audit").getAsInt(),
				"guide_auditime", Backend.str(apply, "auditime"), "guide_auditmsg", Backend.str(apply, "auditmsg"));
		return Backend.obj("status", 1, "data", data);
	}

	private static Object applyGuide(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.status(-9, "登录超时，请重新登录");
		}
		if (AclApi.empty(Backend.str(user, "mobile"))) {
			return Backend.status(0, "请先绑定手机号码");
		}
		JsonObject apply = AclApi.guideApply(user);
		int audit = apply.get("audit").getAsInt();
		if (audit == 0) {
			return Backend.status(0, "您的领队申请正在审核中，请耐心等待");
		}
		if (audit == 1 || user.has("guide")) {
			return Backend.status(0, "您已经是认证领队");
		}
		String role = req.param("role");
		String realName = urlDecoded(req.param("real_name"));
		String idNo = AclApi.trim(req.param("idcard_no"));
		String location = urlDecoded(req.param("location"));
		String intro = urlDecoded(req.param("intro"));
		byte[] scan = req.files.get("idcard_scan");
		if (!("a".equals(role) || "b".equals(role) || "c".equals(role))) {
			return Backend.status(0, "请选择领队类型");
		}
		if (AclApi.empty(realName)) {
			return Backend.status(0, "请填写真实姓名");
		}
		if (birthDate(idNo) == null) {
			return Backend.status(0, "请填写正确的身份证号码");
		}
		if (AclApi.empty(location)) {
			return Backend.status(0, "请填写所在城市");
		}
		if (AclApi.empty(intro)) {
			return Backend.status(0, "请填写个人介绍");
		}
		if (scan == null || scan.length == 0) {
			return Backend.status(0, "请上传身份证照片");
		}
		byte[] photo = req.files.get("avator");
		String time = AclApi.now();
		user.add("guide_application", Backend.obj("role", role, "real_name", realName.trim(),
				"id_type", AclApi.nz(req.param("id_type")), "idcard_no", idNo.toUpperCase(), "location", location.trim(),
				"intro", intro.trim(), "qq", AclApi.nz(req.param("qq")).trim(),
				"avator", photo == null || photo.length == 0 ? "" : imageUrl(store(b, photo)),
				"idcard_scan", imageUrl(store(b, scan)), "regtime", time));
		user.add("guide_apply", Backend.obj("audit", 0, "auditime", "", "auditmsg", "", "guide_regtime", time,
				"state", "0"));
		return Backend.obj("status", 1, "time", time);
	}

	/** A field the app URL-encodes itself (multipart parts arrive as they were sent). */
	private static String urlDecoded(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- guides -------------------------------------------------------------------------------------

	private static List<JsonObject> leaders(Backend b) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject u : b.rows("users")) {
			if (u.has("guide") && u.get("guide").isJsonObject()) {
				out.add(u);
			}
		}
		return out;
	}

	private static Object searchGuides(Backend b, Backend.Req req) {
		String kw = AclApi.nz(req.param("search")).trim();
		JsonObject viewer = b.userOf(req);
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject u : leaders(b)) {
			JsonObject g = u.getAsJsonObject("guide");
			if (kw.isEmpty() || AclApi.nz(Backend.str(u, "nickname")).contains(kw)
					|| AclApi.nz(Backend.str(g, "intro")).contains(kw) || AclApi.nz(Backend.str(g, "actual_locate")).contains(kw)) {
				hits.add(Views.leader(b, u, viewer));
			}
		}
		JsonArray page = Backend.page(hits, Math.max(1, req.intParam("page", 1)), 10);
		return Backend.obj("status", page.size() == 0 ? 0 : 1, "total", hits.size(), "data", page);
	}

	private static Object guideDetail(Backend b, Backend.Req req) {
		JsonObject user = b.user(req.group(1));
		if (user == null || !user.has("guide")) {
			return Backend.status(0, "没有这个领队");
		}
		String uid = Backend.str(user, "uid");
		List<JsonObject> routes = new ArrayList<JsonObject>();
		for (JsonObject r : Views.publishedRoutes(b)) {
			if (uid.equals(Backend.str(r, "fk_uid"))) {
				routes.add(Views.relRoute(r));
			}
		}
		List<JsonObject> reviews = new ArrayList<JsonObject>();
		for (JsonObject r : Views.guideReviews(b, uid)) {
			reviews.add(Views.review(b, r));
		}
		return Backend.obj("status", 1, "data", Views.leader(b, user, b.userOf(req)),
				"rel_routes", Backend.page(routes, 1, 10), "rel_routes_total", routes.size(),
				"reviews", Backend.page(reviews, 1, 10), "reviews_total", reviews.size());
	}

	// ---- my routes ------------------------------------------------------------------------------------

	private static Object myRoutes(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.status(-9, "登录超时");
		}
		if (!user.has("guide")) {
			// only leaders publish routes: no "my routes" page (status 0 would open an empty one)
			return Backend.status(-1, "您还不是领队");
		}
		List<JsonObject> mine = Views.where(b, "routes", "fk_uid", Backend.str(user, "uid"));
		mine.sort((x, y) -> AclApi.nz(Backend.str(y, "route_pubtime")).compareTo(AclApi.nz(Backend.str(x, "route_pubtime"))));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : mine) {
			String rid = Backend.str(r, "rid");
			// orders that still count as sign-ups (as the owner's /routes/sign_up/ lists them)
			int signUps = OrdersApi.signUpOrders(b, rid, null).size();
			rows.add(Backend.obj("rid", rid, "route_title", Backend.str(r, "route_title"),
					"route_cover", Backend.str(r, "route_cover"), "route_price", Backend.str(r, "route_price"),
					"route_duration", Backend.str(r, "route_duration"), "route_becity", Backend.str(r, "route_becity"),
					"route_encity", Backend.str(r, "route_encity"), "route_pubtime", Backend.str(r, "route_pubtime"),
					"route_audit", Backend.str(r, "route_audit"), "sign_up", String.valueOf(signUps),
					"follows", String.valueOf(Views.countFollows(b, "route", rid))));
		}
		JsonArray page = Backend.page(rows, Math.max(1, req.intParam("page", 1)), 10);
		return Backend.obj("status", page.size() == 0 ? 0 : 1, "total", rows.size(), "data", page);
	}

	// ---- travellers -----------------------------------------------------------------------------------

	private static Object listApls(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.status(-9, "登录超时");
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : Views.where(b, "apls", "uid", Backend.str(user, "uid"))) {
			all.add(apl(a));
		}
		return Backend.obj("status", 1, "total", all.size(), "data", Backend.page(all, Math.max(1, req.intParam("page", 1)), 10));
	}

	/** An Apl as the app reads it: gender and adulthood worked out from the ID number. */
	static JsonObject apl(JsonObject row) {
		String idNo = AclApi.nz(Backend.str(row, "apl_id_no"));
		LocalDate birth = birthDate(idNo);
		String adult = birth == null || !birth.plusYears(18).isAfter(LocalDate.now()) ? "1" : "0";
		String gender = birth == null || (idNo.charAt(16) - '0') % 2 == 1 ? "1" : "0";
		return Backend.obj("apl_id", Backend.str(row, "apl_id"), "apl_name", Backend.str(row, "apl_name"),
				"apl_id_no", idNo, "apl_phone", Backend.str(row, "apl_phone"), "apl_gender", gender, "is_adult", adult);
	}

	/** The birth date of an 18-character ID number (17 digits and a digit or X), or null. */
	static LocalDate birthDate(String idNo) {
		if (idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
			return null;
		}
		try {
			LocalDate d = LocalDate.parse(idNo.substring(6, 14),
					DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
			return d.isAfter(LocalDate.now()) || d.getYear() < 1900 ? null : d;
		} catch (Exception e) {
			return null;
		}
	}

	/** Why a traveller's fields are refused, or null when they are fine. */
	private static String aplError(Backend b, JsonObject user, Backend.Req req, String exceptId) {
		String name = req.param("name");
		String idNo = AclApi.nz(req.param("id_no")).trim();
		String mob = AclApi.nz(req.param("mob")).trim();
		if (AclApi.empty(name)) {
			return "请填写游客姓名";
		}
		if (birthDate(idNo) == null) {
			return "请填写正确的身份证号码";
		}
		if (!mob.matches("\\d{11}")) {
			return "请填写正确的手机号码";
		}
		for (JsonObject a : Views.where(b, "apls", "uid", Backend.str(user, "uid"))) {
			if (idNo.equalsIgnoreCase(Backend.str(a, "apl_id_no")) && !Backend.str(a, "apl_id").equals(exceptId)) {
				return "该身份证号码的游客已存在";
			}
		}
		return null;
	}

	private static void fill(JsonObject row, Backend.Req req) {
		row.addProperty("apl_name", req.param("name").trim());
		row.addProperty("apl_id_type", AclApi.nz(req.param("id_type")));
		row.addProperty("apl_id_no", req.param("id_no").trim().toUpperCase());
		row.addProperty("apl_phone", req.param("mob").trim());
	}

	private static Object addApl(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.obj("status", -9, "info", "登录超时", "error", "登录超时，请重新登录");
		}
		String error = aplError(b, user, req, null);
		if (error != null) {
			return Backend.obj("status", 0, "info", error, "error", error);
		}
		JsonObject row = Backend.obj("apl_id", b.newId(), "uid", Backend.str(user, "uid"));
		fill(row, req);
		b.table("apls").add(row);
		return Backend.obj("status", 1, "info", "游客创建成功", "error", "", "new_apl", apl(row));
	}

	private static JsonObject ownApl(Backend b, JsonObject user, String id) {
		JsonObject row = id == null ? null : b.find("apls", "apl_id", id);
		return row != null && Backend.str(user, "uid").equals(Backend.str(row, "uid")) ? row : null;
	}

	private static Object editApl(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.obj("status", -9, "info", "登录超时", "error", "登录超时，请重新登录");
		}
		JsonObject row = ownApl(b, user, req.param("itemid"));
		if (row == null) {
			return Backend.obj("status", -1, "info", "不存在的旅客", "error", "不存在的旅客");
		}
		String error = aplError(b, user, req, Backend.str(row, "apl_id"));
		if (error != null) {
			return Backend.obj("status", 0, "info", error, "error", error);
		}
		fill(row, req);
		return Backend.obj("status", 1, "info", "更新成功", "error", "");
	}

	private static Object deleteApl(Backend b, Backend.Req req) {
		JsonObject user = b.userOf(req);
		if (user == null) {
			return Backend.obj("status", -9, "info", "身份验证未通过", "error", "身份验证未通过");
		}
		if (AclApi.empty(req.param("itemid"))) {
			return Backend.obj("status", 0, "info", "操作失败", "error", "操作失败");
		}
		JsonObject row = ownApl(b, user, req.param("itemid"));
		if (row == null) {
			return Backend.obj("status", -1, "info", "不存在的旅客", "error", "不存在的旅客");
		}
		JsonArray apls = b.table("apls");
		for (int i = 0; i < apls.size(); i++) {
			if (apls.get(i) == row) {
				apls.remove(i);
				break;
			}
		}
		return Backend.obj("status", 1, "info", "删除成功", "error", "");
	}

	private UsersApi() {
	}
}
