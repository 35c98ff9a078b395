/*
 * Holds the type and sex choices for a leader filter, each choice being a name paired with an id.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：领队筛选基础数据模型
 */
public class Leader_Fileter_Item {

	public List<Leader_Filter_Type> types;
	public List<Leader_Filter_Sex> sex;
	
	/**
	 * An inner rather than static class, so new needs an enclosing instance, as in outer.new
	 * Leader_Filter_Type(name, id); Leader_Filter_Sex works the same way.
	 */
	public class Leader_Filter_Type{//筛选框类型
		public Leader_Filter_Type(String leaderType_name,
				String leaderType_id) {
			super();
			this.leaderType_name = leaderType_name;
			this.leaderType_id = leaderType_id;
		}
		/**
		 * 类型名称
		 */
		public String leaderType_name;
		/**
		 * 类型id
		 */
		public String leaderType_id;
	}
	public class Leader_Filter_Sex{//筛选框性别
		/**
		 * 性别名称
		 */
		public String sex_title;
		/**
		 * 性别id
		 */
		public String sex_id;
		public Leader_Filter_Sex(String sex_title, String sex_id) {
			super();
			this.sex_title = sex_title;
			this.sex_id = sex_id;
		}
		
	}
}
