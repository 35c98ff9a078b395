package com.garranix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The backend stand-in's part for shared/API.md §3: /routes (the route list and search, a
 * route's detail, a leader's routes, the sign-ups of my route, withdrawing my route).
 * Sign-up counts come from the orders (OrdersApi.signedUp).
 */
final class RoutesApi {

	static void register(final Backend b) {
		b.route("GET", "/routes/?", req -> list(b, req));
		b.route("GET", "/routes/(\\d+)", req -> detail(b, req, req.group(1)));
		b.route("GET", "/routes/rel_routes/(\\d+)", req -> leaderRoutes(b, req, req.group(1)));
		b.route("GET", "/routes/sign_up/?", req -> signUps(b, req));
		b.route("POST", "/routes/route_offline", req -> offline(b, req));
	}

	/** GET /routes?page=N[&search=KW]: published routes, matched by keyword when given. */
	private static Object list(Backend b, Backend.Req req) {
		String kw = req.param("search");
		kw = kw == null ? "" : kw.trim().toLowerCase(Locale.ROOT);
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject r : Views.publishedRoutes(b)) {
			if (kw.isEmpty() || matches(r, kw)) {
				cards.add(Views.routeCard(b, r));
			}
		}
		JsonArray data = Backend.page(cards, req.intParam("page", 1), 10);
		return Backend.obj("status", data.size() == 0 ? 0 : 1, "total", cards.size(), "data", data, "events", new JsonArray());
	}

	private static boolean matches(JsonObject r, String kw) {
		for (String f : new String[] { "route_title", "route_subtitle", "route_becity", "route_encity",
				"route_departure_venue", "route_tags", "theme_title" }) {
			String v = Backend.str(r, f);
			if (v != null && v.toLowerCase(Locale.ROOT).contains(kw)) {
				return true;
			}
		}
		return false;
	}

	/** GET /routes/{rid}[?token_id&token]: Line_detail_Item of a published route; counts a hit. */
	private static Object detail(Backend b, Backend.Req req, String rid) {
		JsonObject route = b.find("routes", "rid", rid);
		if (route == null || !"1".equals(Backend.str(route, "route_audit"))) {
			return Backend.status(0, "数据为空");
		}
		int hits = parseInt(Backend.str(route, "total_hits")) + 1;
		route.addProperty("total_hits", String.valueOf(hits));
		JsonObject viewer = b.userOf(req);
		JsonObject leader = b.user(Backend.str(route, "fk_uid"));

		JsonObject data = route.deepCopy();
		data.remove("total_hits");
		data.addProperty("guide_nickname", Backend.str(leader, "nickname"));
		data.addProperty("guide_avator", Backend.str(leader, "avator"));
		data.add("route_group", groups(b, route, null));
		JsonArray prices = new JsonArray();
		for (JsonElement e : array(route, "custom_price")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.addProperty("number", 0);
			prices.add(p);
		}
		data.add("custom_price", prices);
		if (!data.has("route_features") || !data.get("route_features").isJsonObject()) {
			data.add("route_features", new JsonObject());
		}

		List<JsonObject> allReviews = Views.routeReviews(b, rid);
		JsonArray reviews = new JsonArray();
		for (int i = 0; i < Math.min(10, allReviews.size()); i++) {
			reviews.add(Views.review(b, allReviews.get(i)));
		}
		List<JsonObject> rel = new ArrayList<JsonObject>();
		for (JsonObject r : Views.publishedRoutes(b)) {
			if (!rid.equals(Backend.str(r, "rid")) && (same(r, route, "fk_theme_id") || same(r, route, "fk_uid"))) {
				rel.add(r);
			}
		}
		JsonArray relRoutes = new JsonArray();
		for (int i = 0; i < Math.min(5, rel.size()); i++) {
			relRoutes.add(Views.relRoute(rel.get(i)));
		}
		JsonArray clips = new JsonArray();
		for (JsonObject c : Views.where(b, "clips", "fk_rid", rid)) {
			clips.add(Backend.obj("id", Backend.str(c, "id"), "cover", Backend.str(c, "cover"), "title", Backend.str(c, "title"),
					"uuid", Backend.str(c, "uuid"), "addtime", Backend.str(c, "addtime")));
		}
		return Backend.obj("status", 1, "is_followed", Views.isFollowed(b, viewer, "route", rid) ? 1 : 0,
				"reviews_total", allReviews.size(), "rel_routes_total", rel.size(),
				"total_signed", String.valueOf(OrdersApi.signedUp(b, rid, null)), "hits", String.valueOf(hits),
				"total_fav", String.valueOf(Views.countFollows(b, "route", rid)), "data", data,
				"rel_routes", relRoutes, "rel_clips", clips, "reviews", reviews);
	}

	/** GET /routes/rel_routes/{uid}?page=N: a leader's published routes. */
	private static Object leaderRoutes(Backend b, Backend.Req req, String uid) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject r : Views.publishedRoutes(b)) {
			if (uid.equals(Backend.str(r, "fk_uid"))) {
				all.add(Views.relRoute(r));
			}
		}
		JsonArray page = Backend.page(all, req.intParam("page", 1), 10);
		return Backend.obj("status", page.size() == 0 ? 0 : 1, "rel_routes", page, "rel_routes_total", all.size());
	}

	/**
	 * GET /routes/sign_up/?route_id&token_id&token&(group_list=1 | page=N&group_id=G): the orders of one
	 * group of my route. With group_list=1 the group shown is the nearest future group with sign-ups
	 * (else the first group with sign-ups), marked recent 1.
	 */
	private static Object signUps(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject route = b.find("routes", "rid", String.valueOf(req.param("route_id")));
		if (route == null || !Backend.str(me, "uid").equals(Backend.str(route, "fk_uid"))) {
			return Backend.status(-1, "不是你的路线");
		}
		String rid = Backend.str(route, "rid");
		String groupId;
		int page = 1;
		if ("1".equals(req.param("group_list"))) {
			groupId = null;
			String today = LocalDate.now().toString();
			for (JsonElement e : array(route, "route_group")) {
				String g = Backend.str(e.getAsJsonObject(), "group_id");
				String go = String.valueOf(Backend.str(e.getAsJsonObject(), "group_go_time"));
				if (OrdersApi.signUpOrders(b, rid, g).isEmpty()) {
					continue;
				}
				if (go.compareTo(today) >= 0) {
					JsonObject cur = groupId == null ? null : group(route, groupId);
					String curGo = cur == null ? null : String.valueOf(Backend.str(cur, "group_go_time"));
					if (curGo == null || curGo.compareTo(today) < 0 || go.compareTo(curGo) < 0) {
						groupId = g;
					}
				} else if (groupId == null) {
					groupId = g;
				}
			}
			if (groupId == null) {
				return Backend.status(0, "尚无人报名");
			}
		} else {
			groupId = req.param("group_id");
			page = req.intParam("page", 1);
			if (groupId == null || group(route, groupId) == null) {
				return Backend.status(0, "尚无人报名");
			}
		}
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonObject o : OrdersApi.signUpOrders(b, rid, groupId)) {
			JsonObject u = b.user(Backend.str(o, "uid"));
			entries.add(Backend.obj("uid", Backend.str(o, "uid"), "nickname", Backend.str(u, "nickname"),
					"avator", Backend.str(u, "avator"), "pay_status", Backend.str(o, "pay_status"),
					"snap_apls", o.get("snap_apls")));
		}
		Collections.reverse(entries);
		JsonArray data = Backend.page(entries, page, 10);
		// page 1 of a group without sign-ups answers an empty list, so that the screen clears the previous group's
		if (data.size() == 0 && (page > 1 || "1".equals(req.param("group_list")))) {
			return Backend.status(0, "尚无人报名");
		}
		return Backend.obj("status", 1, "data", data, "group_list", groups(b, route, groupId));
	}

	/** POST /routes/route_offline: the owner withdraws a published route (-1), or asks to (2) when it has paid orders. */
	private static Object offline(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject route = b.find("routes", "rid", String.valueOf(req.param("rid")));
		if (route == null || !Backend.str(me, "uid").equals(Backend.str(route, "fk_uid"))) {
			return Backend.status(0, "不是你的路线");
		}
		if (!"1".equals(Backend.str(route, "route_audit"))) {
			return Backend.status(0, "路线未生效，不能下架");
		}
		boolean paid = false;
		for (JsonObject o : Views.where(b, "orders", "rid", Backend.str(route, "rid"))) {
			String s = Backend.str(o, "pay_status");
			paid |= "1".equals(s) || "2".equals(s) || "-2".equals(s);
		}
		route.addProperty("route_audit", paid ? "2" : "-1");
		return Backend.status(paid ? 2 : 1, paid ? "下架申请中" : "");
	}

	/** The route's groups with sign-up counts; with recent 1 on recentId when given (sign_up's group_list). */
	private static JsonArray groups(Backend b, JsonObject route, String recentId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : array(route, "route_group")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			String id = Backend.str(g, "group_id");
			g.addProperty("group_sign_count", OrdersApi.signedUp(b, Backend.str(route, "rid"), id));
			if (recentId != null) {
				g.addProperty("recent", recentId.equals(id) ? 1 : 0);
			}
			out.add(g);
		}
		return out;
	}

	static JsonObject group(JsonObject route, String groupId) {
		for (JsonElement e : array(route, "route_group")) {
			if (groupId.equals(Backend.str(e.getAsJsonObject(), "group_id"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonArray array(JsonObject o, String field) {
		return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
	}

	private static boolean same(JsonObject a, JsonObject b, String field) {
		String v = Backend.str(a, field);
		return v != null && v.equals(Backend.str(b, field));
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private RoutesApi() {
	}
}
