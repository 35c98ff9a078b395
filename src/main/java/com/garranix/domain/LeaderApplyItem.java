/*
 * Holds a status and one application record; guide_audit is its only int field, while the rest,
 * times included, are strings.
 */
package com.garranix.domain;

/*

 * 类描述：领队申请实体类
 */
public class LeaderApplyItem {

	public int status;

	public LeaderApply data;

	public class LeaderApply {
		public String guide_id;
		public String guide_role;
		public String guide_intro;
		public String guide_bio;
		public String guide_blog;
		public String guide_regtime;
		public int guide_audit;
		public String guide_auditime;
		public String guide_auditmsg;
	}
}
