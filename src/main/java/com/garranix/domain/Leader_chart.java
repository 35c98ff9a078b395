/*
 * Holds one chat line of time, im_head, content and a boolean flag, all set once by the
 * constructor.
 */
package com.garranix.domain;

/**
 * 
 * 描述: 实现聊天界面实体.
 */
public class Leader_chart {

	public String time;
	public String im_head;
	public String content;
	public boolean flag;

	public Leader_chart(String time, String im_head, String content, boolean flag) {
		super();
		this.time = time;
		this.im_head = im_head;
		this.content = content;
		this.flag = flag;
	}
}
