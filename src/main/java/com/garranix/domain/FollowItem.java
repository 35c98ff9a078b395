/*
 * Holds only a status code plus info and error texts.
 */
package com.garranix.domain;

/*

 * 类描述：推荐实体,加入碎片清单列表
 */
public class FollowItem {

public int status;
public String info;
public String error;
}
