/*
 * Holds one leader row of iv_head, name, home, type and content strings, all set once by the
 * constructor.
 */
package com.garranix.domain;

/**
 * 
 * 描述: 领队实体列表.
 */
public class Leader_list {

	public String iv_head;
	public String name;
	public String home;
	public String type;
	public String content;

	public Leader_list(String iv_head, String name, String home, String type,
			String content) {
		super();
		this.iv_head = iv_head;
		this.name = name;
		this.home = home;
		this.type = type;
		this.content = content;
	}
	
	
}
