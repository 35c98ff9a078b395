package com.garranix.backend;

/** The backend stand-in's part for shared/API.md §1: /acl. */
final class AclApi {

	static void register(Backend b) {
	}
}
