/*
 * Holds a status, a total and a list of leaders; Leader_detail_Item reuses Leader for a single
 * leader. Every leader field, counts and is_followed included, is a string.
 */
package com.garranix.domain;

import java.util.List;

/**
 * 
 * 描述: 领队信息列表实体.
 */
public class LeaderItem {

	public int status;
	public int total;

	public List<Leader> data;

	public class Leader {
		public String total_comments;
		public String total_fans;
		public String qq;
		public String actual_locate;
		public String actual_gender;
		public String uid;
		public String total_follows;
		public String avator;
		public String nickname;
		public String guide_role;
		public String total_hits;
		public String is_followed;
		public String intro;
	}
}
