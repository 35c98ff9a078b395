package com.garranix.backend;

/** The backend stand-in's part for shared/API.md §3: /routes. */
final class RoutesApi {

	static void register(Backend b) {
	}
}
