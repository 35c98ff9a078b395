package com.garranix.backend;

/** The backend stand-in's part for shared/API.md §7 and §10: /uchats and the chat server. */
final class ChatApi {

	static void register(Backend b) {
	}
}
