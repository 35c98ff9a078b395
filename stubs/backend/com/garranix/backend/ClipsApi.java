/*
 * Stands in for the backend's clip (影像) area (shared/API.md §4: /clips): the clip list with
 * its category filter and search, a clip's detail (hits counted, comments, clips of the same
 * category) and the category tree of the filter dialog.
 */
package com.garranix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ClipsApi {

	static void register(final Backend b) {
		b.route("GET", "/clips", req -> list(b, req));
		b.route("GET", "/clips/cates", req -> Backend.obj("status", 1, "data", cates(b)));
		b.route("GET", "/clips/(\\d+)", req -> detail(b, req));
	}

	private static JsonObject cates(Backend b) {
		return b.db.has("clip_cates") ? b.db.getAsJsonObject("clip_cates") : new JsonObject();
	}

	/** The Clip object of the list and the detail. */
	private static JsonObject clip(JsonObject c) {
		JsonObject out = new JsonObject();
		for (String f : new String[] { "id", "title", "cover", "intro", "tags", "hits", "cate_title", "fk_cate_id", "addtime",
				"uuid", "fk_rid", "suffix" }) {
			out.addProperty(f, Backend.str(c, f));
		}
		return out;
	}

	/** The category id and the ids of all categories below it in clip_cates. */
	private static Set<String> cateIds(Backend b, String id) {
		Set<String> ids = new HashSet<String>();
		ids.add(id);
		collect(cates(b), id, false, ids);
		return ids;
	}

	private static void collect(JsonObject tree, String id, boolean inside, Set<String> ids) {
		for (Map.Entry<String, JsonElement> e : tree.entrySet()) {
			if (!e.getValue().isJsonObject()) {
				continue;
			}
			JsonObject node = e.getValue().getAsJsonObject();
			boolean in = inside || id.equals(Backend.str(node, "id"));
			if (in) {
				ids.add(Backend.str(node, "id"));
			}
			if (node.has("sub") && node.get("sub").isJsonObject()) {
				collect(node.getAsJsonObject("sub"), id, in, ids);
			}
		}
	}

	private static Object list(Backend b, Backend.Req req) {
		String cate = req.param("cate");
		String search = req.param("search");
		Set<String> ids = PlatformApi.blank(cate) ? null : cateIds(b, cate.trim());
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject c : PlatformApi.newestFirst(b.rows("clips"), "addtime")) {
			if (ids != null && !ids.contains(Backend.str(c, "fk_cate_id"))) {
				continue;
			}
			if (!PlatformApi.blank(search) && !PlatformApi.matches(c, search, "title", "intro", "tags")) {
				continue;
			}
			all.add(clip(c));
		}
		JsonArray data = Backend.page(all, PlatformApi.pageOf(req), 10);
		JsonArray recommends = new JsonArray();
		for (JsonObject c : b.rows("clips")) {
			if (c.has("recommend") && c.get("recommend").getAsBoolean()) {
				recommends.add(Views.clipRef(c));
			}
		}
		return Backend.obj("status", data.size() > 0 ? 1 : 0, "data", data, "recommends", recommends,
				"info", data.size() > 0 ? "" : "暂无数据");
	}

	private static Object detail(Backend b, Backend.Req req) {
		String id = req.group(1);
		JsonObject c = b.find("clips", "id", id);
		if (c == null) {
			return Backend.status(0, "影像不存在");
		}
		c.addProperty("hits", String.valueOf(PlatformApi.toInt(String.valueOf(Backend.str(c, "hits"))) + 1));
		List<JsonObject> comments = PlatformApi.commentsOf(b, "clip", id);
		JsonArray rel = new JsonArray();
		for (JsonObject o : PlatformApi.newestFirst(b.rows("clips"), "addtime")) {
			String cate = Backend.str(c, "fk_cate_id");
			if (rel.size() < 10 && !id.equals(Backend.str(o, "id")) && cate != null && cate.equals(Backend.str(o, "fk_cate_id"))) {
				rel.add(Views.clipRef(o));
			}
		}
		return Backend.obj("status", 1, "is_followed", Views.isFollowed(b, b.userOf(req), "clip", id) ? 1 : 0,
				"data", clip(c), "comments", PlatformApi.commentPage(b, comments, 1), "comments_total", comments.size(),
				"rel_clips", rel);
	}
}
