/*
 * Stands in for the private messages: the chat server's POST /app_push/app/chat (shared/API.md
 * §10), which stores a message and pushes it to the recipient's devices, and the /uchats reads
 * of §7 (a conversation, and who wrote to a route's owner about the route).
 */
package com.garranix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {

	static void register(Backend b) {
		b.route("POST", "/app_push/app/chat", req -> send(b, req));
		b.route("GET", "/uchats/from_route/(\\d+)", req -> fromRoute(b, req));
		b.route("GET", "/uchats/(\\d+)", req -> conversation(b, req));
	}

	private static Object send(Backend b, Backend.Req req) {
		JsonObject author = b.user(AclApi.nz(req.param("user_id")));
		JsonObject recipient = b.user(AclApi.nz(req.param("sender_id")));
		String message = req.param("message");
		if (author == null || recipient == null || author == recipient || AclApi.empty(message)) {
			return Backend.status(0, "参数错误");
		}
		String lineId = AclApi.empty(req.param("line_id")) ? "0" : req.param("line_id").trim();
		JsonObject route = b.find("routes", "rid", lineId);
		long time = System.currentTimeMillis();
		JsonArray chats = b.table("chats");
		if (chats.size() > 0) {
			// sendtime orders the messages: keep it strictly increasing
			long last = Long.parseLong(Backend.str(chats.get(chats.size() - 1).getAsJsonObject(), "sendtime"));
			time = Math.max(time, last + 1);
		}
		String from = Backend.str(author, "uid");
		String to = Backend.str(recipient, "uid");
		chats.add(Backend.obj("id", b.newId(), "from_uid", from, "to_uid", to, "message", message,
				"sendtime", String.valueOf(time), "line_id", route == null ? "0" : lineId));
		String chatDate = AclApi.empty(req.param("chat_date")) ? AclApi.now() : req.param("chat_date");
		// as the recipient's app reads it: sender_* = the author, user_id/avatar = the recipient
		b.push(to, 6, Backend.obj("line_id", route == null ? "0" : lineId,
				"line_name", route == null ? Backend.str(author, "nickname") : Backend.str(route, "route_title"),
				"user_id", to, "sender_id", from, "message_type", 0,
				"sender_name", Backend.str(author, "nickname"), "message", message, "chat_date", chatDate,
				"avatar", AclApi.avator(recipient), "sender_avatar", AclApi.avator(author)));
		return Backend.obj("status", 1);
	}

	private static Object conversation(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		JsonObject peer = b.user(req.group(1));
		if (peer == null) {
			return Backend.status(0, "没有这个用户");
		}
		String myUid = Backend.str(me, "uid");
		String peerUid = Backend.str(peer, "uid");
		long before;
		try {
			before = Long.parseLong(req.param("lstime"));
		} catch (Exception e) {
			before = Long.MAX_VALUE;
		}
		int limit = Math.max(1, req.intParam("limit", 10));
		JsonArray msgs = new JsonArray();
		boolean any = false;
		List<JsonObject> chats = b.rows("chats");
		for (int i = chats.size() - 1; i >= 0 && msgs.size() < limit; i--) {
			JsonObject c = chats.get(i);
			String from = Backend.str(c, "from_uid");
			String to = Backend.str(c, "to_uid");
			boolean mine = myUid.equals(from) && peerUid.equals(to);
			boolean theirs = peerUid.equals(from) && myUid.equals(to);
			any |= mine || theirs;
			if ((mine || theirs) && Long.parseLong(Backend.str(c, "sendtime")) < before) {
				// sender_id = the peer, user_id = me: as the app fills the messages it adds itself
				msgs.add(Backend.obj("sender_id", peerUid, "user_id", myUid, "message", Backend.str(c, "message"),
						"message_type", mine ? 1 : 0, "sendtime", Backend.str(c, "sendtime"),
						"from_route", "0".equals(Backend.str(c, "line_id")) ? 0 : 1));
			}
		}
		JsonObject data = Backend.obj("cur_msg_total", msgs.size(), "user", Backend.obj("uid", peerUid,
				"nickname", Backend.str(peer, "nickname"), "avator", AclApi.avator(peer)), "msg", msgs);
		// An empty conversation is status 1 with no messages (the screen then sets up its list, which
		// messages pushed later are added to). A pull for older messages when there are none left is
		// status 0: the screen reads msg.get(0) of a status 1 answer to a pull. data stays in both
		// (the screen reads data.user.avator for the peer's messages).
		return Backend.obj("status", msgs.size() == 0 && any ? 0 : 1, "data", data);
	}

	private static Object fromRoute(Backend b, Backend.Req req) {
		JsonObject me = b.userOf(req);
		if (me == null) {
			return Backend.status(-9, "登录超时");
		}
		String rid = req.group(1);
		JsonObject route = b.find("routes", "rid", rid);
		String myUid = Backend.str(me, "uid");
		if (route == null || !myUid.equals(Backend.str(route, "fk_uid"))) {
			return Backend.status(0, "不是您的路线");
		}
		// correspondent -> last message of the conversation about this route (either side)
		Map<String, JsonObject> last = new LinkedHashMap<String, JsonObject>();
		List<String> wrote = new ArrayList<String>();
		for (JsonObject c : Views.where(b, "chats", "line_id", rid)) {
			String from = Backend.str(c, "from_uid");
			String to = Backend.str(c, "to_uid");
			String other = myUid.equals(from) ? to : myUid.equals(to) ? from : null;
			if (other != null) {
				last.remove(other);
				last.put(other, c);
				if (other.equals(from) && !wrote.contains(other)) {
					wrote.add(other);
				}
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonObject> e : last.entrySet()) {
			JsonObject user = b.user(e.getKey());
			if (wrote.contains(e.getKey()) && user != null) {
				rows.add(0, Backend.obj("uid", e.getKey(), "nickname", Backend.str(user, "nickname"),
						"avator", AclApi.avator(user), "message", Backend.str(e.getValue(), "message"),
						"sendtime", Backend.str(e.getValue(), "sendtime")));
			}
		}
		return Backend.obj("status", rows.isEmpty() ? 0 : 1, "data", Views.array(rows));
	}

	private ChatApi() {
	}
}
