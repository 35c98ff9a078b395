/*
 * Stands in for the backend's platform area (shared/API.md §6: /platform): follows and
 * collections, comments on clips and stories, route reviews (written only after a finished
 * order), the user's theme reviews, feedback, hot keywords and search suggestions.
 */
package com.garranix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PlatformApi {

	static void register(final Backend b) {
		b.route("POST", "/platform/follows", req -> follow(b, req));
		b.route("POST", "/platform/follows_delete", req -> unfollow(b, req));
		b.route("GET", "/platform/follows", req -> follows(b, req));
		b.route("GET", "/platform/comments", req -> comments(b, req));
		b.route("POST", "/platform/comments", req -> comment(b, req));
		b.route("GET", "/platform/reviews/(\\d+)", req -> reviewsOf(b, req));
		b.route("GET", "/platform/reviews", req -> myReviews(b, req));
		b.route("POST", "/platform/reviews", req -> review(b, req));
		b.route("PUT", "/platform/reviews", req -> editReview(b, req));
		b.route("POST", "/platform/reviews_delete", req -> deleteReview(b, req));
		b.route("GET", "/platform/theme_reviews", req -> themeReviews(b, req));
		b.route("POST", "/platform/feedback", req -> feedback(b, req));
		b.route("GET", "/platform/hot_keywords", req -> Backend.obj("status", 1, "data", b.table("hot_keywords")));
		b.route("GET", "/platform/search_instant", req -> searchInstant(b, req));
	}

	// ---- helpers shared with ClipsApi and StoriesApi -------------------------------------------

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int pageOf(Backend.Req req) {
		return Math.max(1, req.intParam("page", 1));
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Whether one of the fields contains the keyword (case-insensitive). */
	static boolean matches(JsonObject o, String keyword, String... fields) {
		String k = keyword.trim().toLowerCase();
		for (String f : fields) {
			String v = Backend.str(o, f);
			if (v != null && v.toLowerCase().contains(k)) {
				return true;
			}
		}
		return false;
	}

	/** Rows sorted newest first by a time field (ties keep table order). */
	static List<JsonObject> newestFirst(List<JsonObject> rows, String field) {
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		out.sort((x, y) -> String.valueOf(Backend.str(y, field)).compareTo(String.valueOf(Backend.str(x, field))));
		return out;
	}

	/** The comments on a clip or story, newest first. */
	static List<JsonObject> commentsOf(Backend b, String type, String id) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : b.rows("comments")) {
			if (type.equals(Backend.str(c, "related_type")) && id.equals(Backend.str(c, "related_id"))) {
				out.add(0, c);
			}
		}
		return out;
	}

	/** One page of comments as the app's Comment objects. */
	static JsonArray commentPage(Backend b, List<JsonObject> comments, int page) {
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonElement e : Backend.page(comments, page, 10)) {
			shown.add(Views.comment(b, e.getAsJsonObject()));
		}
		return Views.array(shown);
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean isLeader(JsonObject user) {
		JsonObject apply = user != null && user.has("guide_apply") ? user.getAsJsonObject("guide_apply") : null;
		return "1".equals(Backend.str(apply, "audit"));
	}

	/** The object a follow or a comment points at, or null. */
	private static JsonObject target(Backend b, String type, String id) {
		if (id == null || type == null) {
			return null;
		}
		switch (type) {
		case "route":
			return b.find("routes", "rid", id);
		case "clip":
			return b.find("clips", "id", id);
		case "story":
			return b.find("stories", "story_id", id);
		case "user":
			JsonObject u = b.user(id);
			return isLeader(u) ? u : null;
		default:
			return null;
		}
	}

	private static JsonObject followItem(int status, String text) {
		return Backend.obj("status", status, "info", text, "error", text);
	}

	private static JsonObject answer(int status, String info, String error) {
		return Backend.obj("status", status, "info", info, "error", error);
	}

	// ---- follows -----------------------------------------------------------------------------

	private static Object follow(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return followItem(-9, "登录超时");
		}
		String type = req.param("related_type");
		String id = req.param("related_id");
		String uid = Backend.str(me, "uid");
		if (target(b, type, id) == null) {
			return followItem(0, "收藏的对象不存在");
		}
		if ("user".equals(type) && uid.equals(id)) {
			return followItem(0, "不能关注自己");
		}
		boolean user = "user".equals(type);
		if (Views.isFollowed(b, me, type, id)) {
			return followItem(0, user ? "已关注" : "已收藏");
		}
		b.table("follows").add(Backend.obj("follow_id", b.newId(), "uid", uid, "related_type", type,
				"related_id", id, "follow_pubtime", now()));
		return Backend.obj("status", 1, "info", user ? "关注成功" : "收藏成功", "error", "");
	}

	private static Object unfollow(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return followItem(-9, "登录超时");
		}
		String type = req.param("cate");
		String id = req.param("follow_id");
		boolean removed = false;
		for (Iterator<JsonElement> it = b.table("follows").iterator(); it.hasNext();) {
			JsonObject f = it.next().getAsJsonObject();
			if (Backend.str(me, "uid").equals(Backend.str(f, "uid")) && type != null && type.equals(Backend.str(f, "related_type"))
					&& id != null && id.equals(Backend.str(f, "related_id"))) {
				it.remove();
				removed = true;
			}
		}
		return removed ? Backend.obj("status", 1, "info", "取消成功", "error", "") : followItem(0, "尚未收藏");
	}

	private static Object follows(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.obj("status", -9, "total", 0, "data", new JsonArray());
		}
		String type = req.param("related_type");
		List<JsonObject> items = new ArrayList<JsonObject>();
		if ("route".equals(type) || "clip".equals(type) || "story".equals(type)) {
			for (JsonObject f : b.rows("follows")) {
				if (!Backend.str(me, "uid").equals(Backend.str(f, "uid")) || !type.equals(Backend.str(f, "related_type"))) {
					continue;
				}
				JsonObject o = target(b, type, Backend.str(f, "related_id"));
				if (o != null) {
					items.add(0, collected(b, f, type, o));
				}
			}
		}
		JsonArray data = Backend.page(items, pageOf(req), 10);
		return Backend.obj("status", data.size() > 0 ? 1 : 0, "total", items.size(), "data", data);
	}

	/** A MyCollect_*_Item entry. */
	private static JsonObject collected(Backend b, JsonObject follow, String type, JsonObject o) {
		JsonObject item = Backend.obj("follow_id", Backend.str(follow, "follow_id"),
				"follow_pubtime", Backend.str(follow, "follow_pubtime"), "rst_cate", type);
		if ("route".equals(type)) {
			JsonObject leader = b.user(Backend.str(o, "fk_uid"));
			String avator = Backend.str(leader, "avator");
			item.addProperty("id", Backend.str(o, "rid"));
			item.addProperty("title", Backend.str(o, "route_title"));
			item.addProperty("cover", Backend.str(o, "route_cover"));
			item.addProperty("price", Backend.str(o, "route_price"));
			item.addProperty("duration", Backend.str(o, "route_duration"));
			item.addProperty("departure_time", Backend.str(o, "departure_time"));
			item.addProperty("uid", Backend.str(o, "fk_uid"));
			item.addProperty("avator", avator == null ? "" : avator);
		} else if ("clip".equals(type)) {
			item.addProperty("id", Backend.str(o, "id"));
			item.addProperty("title", Backend.str(o, "title"));
			item.addProperty("cover", Backend.str(o, "cover"));
		} else {
			item.addProperty("id", Backend.str(o, "story_id"));
			item.addProperty("title", Backend.str(o, "story_title"));
			item.addProperty("cover", Backend.str(o, "story_cover"));
		}
		return item;
	}

	// ---- comments ----------------------------------------------------------------------------

	private static Object comments(Backend b, Backend.Req req) {
		String type = req.param("related_type");
		String id = req.param("related_id");
		List<JsonObject> all = type == null || id == null ? new ArrayList<JsonObject>() : commentsOf(b, type, id);
		JsonArray data = commentPage(b, all, pageOf(req));
		return Backend.obj("status", data.size() > 0 ? 1 : 0, "total", all.size(), "data", data);
	}

	private static Object comment(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		String type = req.param("related_type");
		String id = req.param("related_id");
		String content = req.param("content");
		if (!("clip".equals(type) || "story".equals(type)) || target(b, type, id) == null) {
			return Backend.status(0, "评论的对象不存在");
		}
		if (blank(content)) {
			return Backend.status(0, "评论内容不能为空");
		}
		b.table("comments").add(Backend.obj("comment_id", b.newId(), "related_type", type, "related_id", id,
				"uid", Backend.str(me, "uid"), "comment_content", content.trim(), "comment_pubtime", now()));
		return answer(1, "评论成功", "");
	}

	// ---- reviews -----------------------------------------------------------------------------

	private static Object reviewsOf(Backend b, Backend.Req req) {
		String id = req.group(1);
		String cate = req.param("cate");
		List<JsonObject> all = "route".equals(cate) ? Views.routeReviews(b, id)
				: "guide".equals(cate) ? Views.guideReviews(b, id) : new ArrayList<JsonObject>();
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonElement e : Backend.page(all, pageOf(req), 10)) {
			shown.add(Views.review(b, e.getAsJsonObject()));
		}
		return Backend.obj("status", shown.isEmpty() ? 0 : 1, "total", all.size(), "data", Views.array(shown));
	}

	private static Object myReviews(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.obj("status", -9, "total", 0, "data", new JsonArray());
		}
		if (!"self".equals(req.param("cate"))) {
			return Backend.obj("status", 0, "total", 0, "data", new JsonArray(), "error", "没有选择操作类型");
		}
		List<JsonObject> mine = Views.where(b, "reviews", "uid", Backend.str(me, "uid"));
		Collections.reverse(mine);
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonElement e : Backend.page(mine, pageOf(req), 10)) {
			JsonObject r = e.getAsJsonObject();
			shown.add(Backend.obj("review_id", Backend.str(r, "review_id"), "rid", Backend.str(r, "rid"),
					"route_title", Backend.str(b.find("routes", "rid", Backend.str(r, "rid")), "route_title"),
					"pubtime", Backend.str(r, "pubtime"), "review_rate1", Backend.str(r, "review_rate1"),
					"review_content1", Backend.str(r, "review_content1"), "review_rate2", Backend.str(r, "review_rate2"),
					"review_content2", Backend.str(r, "review_content2")));
		}
		return Backend.obj("status", shown.isEmpty() ? 0 : 1, "total", mine.size(), "data", Views.array(shown));
	}

	/** A rate 0-5 as sent by the rating bars, or -1. */
	private static int rate(String s) {
		try {
			int r = Integer.parseInt(s.trim());
			return r >= 0 && r <= 5 ? r : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** An order of the user's on the route (OrdersApi keeps uid and rid on it). */
	private static boolean orderOf(JsonObject order, String uid, String rid) {
		return uid.equals(Backend.str(order, "uid")) && rid.equals(Backend.str(order, "rid"));
	}

	private static Object review(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		String uid = Backend.str(me, "uid");
		String rid = req.param("rid");
		int r1 = rate(String.valueOf(req.param("rate1")));
		int r2 = rate(String.valueOf(req.param("rate2")));
		if (rid == null || b.find("routes", "rid", rid) == null) {
			return Backend.status(0, "评价失败：线路不存在");
		}
		if (r1 < 0 || r2 < 0) {
			return Backend.status(0, "评价失败：评分无效");
		}
		// One review per finished order (pay_status 3) of this user on this route.
		JsonObject order = null;
		for (JsonObject o : b.rows("orders")) {
			if (orderOf(o, uid, rid) && "3".equals(Backend.str(o, "pay_status"))
					&& b.find("reviews", "order_id", Backend.str(o, "order_id")) == null) {
				order = o;
				break;
			}
		}
		if (order == null) {
			return Backend.status(0, "评价失败：没有可评价的已完成订单");
		}
		String c1 = req.param("content1");
		String c2 = req.param("content2");
		b.table("reviews").add(Backend.obj("review_id", b.newId(), "rid", rid, "uid", uid,
				"order_id", Backend.str(order, "order_id"), "pubtime", now(),
				"review_rate1", String.valueOf(r1), "review_content1", c1 == null ? "" : c1.trim(),
				"review_rate2", String.valueOf(r2), "review_content2", c2 == null ? "" : c2.trim()));
		return answer(1, "评价成功", "");
	}

	/** The user's own review named by itemid, or null. */
	private static JsonObject ownReview(Backend b, JsonObject me, String itemid) {
		JsonObject r = itemid == null ? null : b.find("reviews", "review_id", itemid);
		return r != null && Backend.str(me, "uid").equals(Backend.str(r, "uid")) ? r : null;
	}

	private static Object editReview(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject r = ownReview(b, me, req.param("itemid"));
		int r1 = rate(String.valueOf(req.param("rate1")));
		int r2 = rate(String.valueOf(req.param("rate2")));
		if (r == null) {
			return Backend.status(0, "评价失败：点评不存在");
		}
		if (r1 < 0 || r2 < 0) {
			return Backend.status(0, "评价失败：评分无效");
		}
		String c1 = req.param("content1");
		String c2 = req.param("content2");
		r.addProperty("review_rate1", String.valueOf(r1));
		r.addProperty("review_rate2", String.valueOf(r2));
		r.addProperty("review_content1", c1 == null ? "" : c1.trim());
		r.addProperty("review_content2", c2 == null ? "" : c2.trim());
		return answer(1, "评价成功", "");
	}

	private static Object deleteReview(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject r = ownReview(b, me, req.param("itemid"));
		if (r == null) {
			return Backend.status(0, "点评不存在");
		}
		b.table("reviews").remove(r);
		return answer(1, "删除评论成功", "");
	}

	private static Object themeReviews(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.obj("status", -9, "data", new JsonArray());
		}
		List<JsonObject> mine = Views.where(b, "theme_reviews", "uid", Backend.str(me, "uid"));
		Collections.reverse(mine);
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonElement e : Backend.page(mine, pageOf(req), 10)) {
			JsonObject r = e.getAsJsonObject().deepCopy();
			r.remove("uid");
			shown.add(r);
		}
		return Backend.obj("status", shown.isEmpty() ? 0 : 1, "data", Views.array(shown));
	}

	// ---- feedback and search -----------------------------------------------------------------

	private static Object feedback(Backend b, Backend.Req req) {
		String content = req.param("content");
		String contact = req.param("contact");
		if (blank(content)) {
			return Backend.status(0, "请填写反馈内容");
		}
		if (blank(contact)) {
			return Backend.status(0, "请填写联系方式");
		}
		JsonObject me = b.userOf(req);
		b.table("feedback").add(Backend.obj("feedback_id", b.newId(), "uid", me == null ? "" : Backend.str(me, "uid"),
				"content", content.trim(), "contact", contact.trim(), "pubtime", now()));
		return answer(1, "反馈成功", "");
	}

	/** Texts the search boxes find: published route titles, clip and story titles, leader nicknames. */
	private static List<String> searchable(Backend b) {
		List<String> out = new ArrayList<String>();
		for (JsonObject r : Views.publishedRoutes(b)) {
			out.add(Backend.str(r, "route_title"));
		}
		for (JsonObject c : b.rows("clips")) {
			out.add(Backend.str(c, "title"));
		}
		for (JsonObject s : b.rows("stories")) {
			out.add(Backend.str(s, "story_title"));
		}
		for (JsonObject u : b.rows("users")) {
			if (isLeader(u)) {
				out.add(Backend.str(u, "nickname"));
			}
		}
		out.removeIf(s -> s == null || s.isEmpty());
		return out;
	}

	private static Object searchInstant(Backend b, Backend.Req req) {
		String words = req.param("words");
		JsonArray data = new JsonArray();
		if (blank(words)) {
			return Backend.obj("status", 1, "data", data);
		}
		String w = words.trim().toLowerCase();
		List<String> texts = searchable(b);
		Map<String, Integer> found = new LinkedHashMap<String, Integer>();
		List<String> candidates = new ArrayList<String>();
		for (JsonElement k : b.table("hot_keywords")) {
			candidates.add(k.getAsString());
		}
		candidates.addAll(texts);
		for (String c : candidates) {
			if (found.size() >= 8) {
				break;
			}
			if (c.toLowerCase().contains(w) && !found.containsKey(c)) {
				int n = 0;
				for (String t : texts) {
					if (t.toLowerCase().contains(c.toLowerCase())) {
						n++;
					}
				}
				found.put(c, n);
			}
		}
		for (Map.Entry<String, Integer> e : found.entrySet()) {
			data.add(Backend.obj("keywords", e.getKey(), "search_count", String.valueOf(e.getValue())));
		}
		return Backend.obj("status", 1, "data", data);
	}
}
