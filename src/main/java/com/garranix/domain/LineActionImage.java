/*
 * Wraps a single url string set by the constructor.
 */
package com.garranix.domain;

public class LineActionImage {
	public String url;

	public LineActionImage(String url) {
		super();
		this.url = url;
	}
}
