/*
 * Stands in for the backend's story (格外) area (shared/API.md §5: /stories): the story list
 * and search, a story's detail (hits counted, follow state, comments), and the H5 page of a
 * story (/wap/story_h5?id=...) that the app shows in a WebView.
 */
package com.garranix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class StoriesApi {

	static void register(final Backend b) {
		b.route("GET", "/stories", req -> list(b, req));
		b.route("GET", "/stories/(\\d+)", req -> detail(b, req));
		b.route("GET", "/wap/story_h5", req -> h5(b, req));
	}

	/** The Story object, its counts worked out from the state. */
	private static JsonObject story(Backend b, JsonObject s) {
		String id = Backend.str(s, "story_id");
		return Backend.obj("story_id", id, "story_title", Backend.str(s, "story_title"),
				"story_cover", Backend.str(s, "story_cover"), "story_content", Backend.str(s, "story_content"),
				"story_pubtime", Backend.str(s, "story_pubtime"),
				"total_follows", String.valueOf(Views.countFollows(b, "story", id)),
				"total_hits", String.valueOf(PlatformApi.toInt(String.valueOf(Backend.str(s, "total_hits")))),
				"total_comments", String.valueOf(PlatformApi.commentsOf(b, "story", id).size()));
	}

	private static Object list(Backend b, Backend.Req req) {
		String search = req.param("search");
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject s : PlatformApi.newestFirst(b.rows("stories"), "story_pubtime")) {
			if (PlatformApi.blank(search) || PlatformApi.matches(s, search, "story_title", "story_content")) {
				all.add(story(b, s));
			}
		}
		JsonArray data = Backend.page(all, PlatformApi.pageOf(req), 10);
		return Backend.obj("status", data.size() > 0 ? 1 : 0, "data", data);
	}

	private static Object detail(Backend b, Backend.Req req) {
		String id = req.group(1);
		JsonObject s = b.find("stories", "story_id", id);
		if (s == null) {
			return Backend.status(0, "故事不存在");
		}
		s.addProperty("total_hits", String.valueOf(PlatformApi.toInt(String.valueOf(Backend.str(s, "total_hits"))) + 1));
		JsonObject data = story(b, s);
		data.addProperty("share_page", Backend.str(s, "share_page"));
		data.addProperty("h5_page", Backend.str(s, "h5_page"));
		data.addProperty("is_followed", Views.isFollowed(b, b.userOf(req), "story", id) ? 1 : 0);
		List<JsonObject> comments = PlatformApi.commentsOf(b, "story", id);
		return Backend.obj("status", 1, "data", data, "comments", PlatformApi.commentPage(b, comments, 1),
				"comments_total", comments.size());
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Object h5(Backend b, Backend.Req req) {
		String id = req.param("id");
		JsonObject s = id == null ? null : b.find("stories", "story_id", id);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
		if (s == null) {
			html.append("<title>格外</title></head><body><p>该故事不存在</p></body></html>");
		} else {
			html.append("<title>").append(esc(Backend.str(s, "story_title"))).append("</title></head><body>");
			html.append("<h1>").append(esc(Backend.str(s, "story_title"))).append("</h1>");
			html.append("<p class=\"time\">").append(esc(Backend.str(s, "story_pubtime"))).append("</p>");
			html.append("<img style=\"width:100%\" src=\"").append(esc(Backend.str(s, "story_cover") + "&w=640&h=320")).append("\">");
			for (String para : (Backend.str(s, "story_content") == null ? "" : Backend.str(s, "story_content")).split("\n")) {
				html.append("<p>").append(esc(para)).append("</p>");
			}
			html.append("</body></html>");
		}
		req.contentType = "text/html; charset=utf-8";
		return html.toString().getBytes(StandardCharsets.UTF_8);
	}
}
