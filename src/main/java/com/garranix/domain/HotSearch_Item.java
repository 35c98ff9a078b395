/*
 * Holds only a list of plain search strings, with no status field.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：热门搜素
 */
public class HotSearch_Item {

	public List<String> data;

}
