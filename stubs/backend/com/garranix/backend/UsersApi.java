package com.garranix.backend;

/** The backend stand-in's part for shared/API.md §2: /users. */
final class UsersApi {

	static void register(Backend b) {
	}
}
