/*
 * Holds one highlight as an iv_image string and its content text, both set by the constructor.
 */
package com.garranix.domain;

/**
 * 
 * 描述: 行程亮点数据实体.
 */
public class Line_detail_wonderful_image_tv_Item {

	public String iv_image;
	public String content;

	public Line_detail_wonderful_image_tv_Item(String iv_image, String content) {
		super();
		this.iv_image = iv_image;
		this.content = content;
	}
}
