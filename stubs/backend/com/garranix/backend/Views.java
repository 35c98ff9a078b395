package com.garranix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How the backend stand-in shows its rows to the app: the shared response objects of
 * shared/API.md §0 (Leader, RouteCard, RelRoute, Review, Comment, Clip, ClipRef, Story),
 * with counts and is_followed worked out from the state.
 */
final class Views {

	static boolean isFollowed(Backend b, JsonObject viewer, String type, String id) {
		if (viewer == null) {
			return false;
		}
		for (JsonObject f : b.rows("follows")) {
			if (type.equals(Backend.str(f, "related_type")) && id.equals(Backend.str(f, "related_id"))
					&& Backend.str(viewer, "uid").equals(Backend.str(f, "uid"))) {
				return true;
			}
		}
		return false;
	}

	static int countFollows(Backend b, String type, String id) {
		int n = 0;
		for (JsonObject f : b.rows("follows")) {
			if (type.equals(Backend.str(f, "related_type")) && id.equals(Backend.str(f, "related_id"))) {
				n++;
			}
		}
		return n;
	}

	/** Rows of a table whose field equals value, in table order. */
	static List<JsonObject> where(Backend b, String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : b.rows(table)) {
			if (value != null && value.equals(Backend.str(o, field))) {
				out.add(o);
			}
		}
		return out;
	}

	/** Routes the app may show: published (route_audit 1). */
	static List<JsonObject> publishedRoutes(Backend b) {
		return where(b, "routes", "route_audit", "1");
	}

	/** Reviews of a route, newest first. */
	static List<JsonObject> routeReviews(Backend b, String rid) {
		List<JsonObject> out = where(b, "reviews", "rid", rid);
		java.util.Collections.reverse(out);
		return out;
	}

	/** Reviews of all routes led by a guide, newest first. */
	static List<JsonObject> guideReviews(Backend b, String uid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : b.rows("reviews")) {
			JsonObject route = b.find("routes", "rid", Backend.str(r, "rid"));
			if (route != null && uid.equals(Backend.str(route, "fk_uid"))) {
				out.add(0, r);
			}
		}
		return out;
	}

	static JsonObject leader(Backend b, JsonObject user, JsonObject viewer) {
		String uid = Backend.str(user, "uid");
		JsonObject guide = user.has("guide") ? user.getAsJsonObject("guide") : new JsonObject();
		int follows = 0;
		for (JsonObject f : b.rows("follows")) {
			if (uid.equals(Backend.str(f, "uid"))) {
				follows++;
			}
		}
		return Backend.obj("uid", uid, "nickname", Backend.str(user, "nickname"), "avator", Backend.str(user, "avator"),
				"actual_gender", Backend.str(guide, "actual_gender"), "actual_locate", Backend.str(guide, "actual_locate"),
				"guide_role", Backend.str(guide, "guide_role"), "intro", Backend.str(guide, "intro"),
				"qq", Backend.str(guide, "qq"), "total_fans", String.valueOf(countFollows(b, "user", uid)),
				"total_follows", String.valueOf(follows), "total_comments", String.valueOf(guideReviews(b, uid).size()),
				"total_hits", Backend.str(guide, "total_hits"), "is_followed", isFollowed(b, viewer, "user", uid) ? "1" : "0");
	}

	static JsonObject routeCard(Backend b, JsonObject route) {
		String rid = Backend.str(route, "rid");
		JsonObject guide = b.user(Backend.str(route, "fk_uid"));
		return Backend.obj("rid", rid, "route_title", Backend.str(route, "route_title"),
				"route_cover", Backend.str(route, "route_cover"), "route_price", Backend.str(route, "route_price"),
				"route_price_kid", Backend.str(route, "route_price_kid"), "route_duration", Backend.str(route, "route_duration"),
				"departure_time", Backend.str(route, "departure_time"), "dtorder", Backend.str(route, "departure_time"),
				"route_becity", Backend.str(route, "route_becity"), "route_encity", Backend.str(route, "route_encity"),
				"theme_title", Backend.str(route, "theme_title"), "fk_theme_id", Backend.str(route, "fk_theme_id"),
				"fk_uid", Backend.str(route, "fk_uid"), "avator", Backend.str(guide, "avator"),
				"nickname", Backend.str(guide, "nickname"), "total_hits", Backend.str(route, "total_hits"),
				"total_follows", String.valueOf(countFollows(b, "route", rid)),
				"total_comments", String.valueOf(routeReviews(b, rid).size()));
	}

	static JsonObject relRoute(JsonObject route) {
		return Backend.obj("rid", Backend.str(route, "rid"), "cover", Backend.str(route, "route_cover"),
				"title", Backend.str(route, "route_title"), "price", Backend.str(route, "route_price"),
				"duration", Backend.str(route, "route_duration"), "departure_time", Backend.str(route, "departure_time"));
	}

	static JsonObject review(Backend b, JsonObject review) {
		JsonObject author = b.user(Backend.str(review, "uid"));
		JsonObject out = review.deepCopy();
		out.addProperty("nickname", Backend.str(author, "nickname"));
		out.addProperty("avator", Backend.str(author, "avator"));
		return out;
	}

	static JsonObject comment(Backend b, JsonObject comment) {
		JsonObject author = b.user(Backend.str(comment, "uid"));
		return Backend.obj("comment_id", Backend.str(comment, "comment_id"), "fk_from_id", Backend.str(comment, "uid"),
				"fk_to_id", "0", "comment_content", Backend.str(comment, "comment_content"),
				"comment_pubtime", Backend.str(comment, "comment_pubtime"), "uid", Backend.str(comment, "uid"),
				"avator", Backend.str(author, "avator"), "nickname", Backend.str(author, "nickname"),
				"rel_id", Backend.str(comment, "related_id"), "rel_title", "");
	}

	static JsonObject clipRef(JsonObject clip) {
		return Backend.obj("id", Backend.str(clip, "id"), "title", Backend.str(clip, "title"),
				"cover", Backend.str(clip, "cover"), "intro", Backend.str(clip, "intro"), "tags", Backend.str(clip, "tags"),
				"uuid", Backend.str(clip, "uuid"), "addtime", Backend.str(clip, "addtime"));
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	static String guideName(Backend b, JsonObject route) {
		return Backend.str(b.user(Backend.str(route, "fk_uid")), "nickname");
	}

	private Views() {
	}
}
