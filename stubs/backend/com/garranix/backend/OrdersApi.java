package com.garranix.backend;

/** The backend stand-in's part for shared/API.md §8 and §11: /orders, /pay_callback and Ping++ charges. */
final class OrdersApi {

	static void register(Backend b) {
	}
}
