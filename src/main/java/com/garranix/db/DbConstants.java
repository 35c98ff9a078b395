/*
 * Names the one message table and its columns, which the open helper uses to build the schema and
 * DbManager uses in its queries, so a change here affects both.
 */
package com.garranix.db;

public class DbConstants {
	
	public static final String TABLE_NAME = "MyInform";
	
	public static final int VERSION = 1;
	
	/**
	 * The autoincrement primary key that delete and update match on.
	 */
	public static final String COLUMN_ID = "_id"; 
	
	public static final String COLUMN_MSG_CONTENT = "msg_content"; 
	
	public static final String COLUMN_MSG_ID = "msg_id"; 
	
	public static final String COLUMN_MSG_TYPE = "msg_type"; 
	
	public static final String COLUMN_MSG_URL = "msg_url"; 
	
	public static final String COLUMN_MSG_ISREAD = "msg_isRead";

}
