/*
 * Keeps pushed messages in a local SQLite table. The constructor opens the database through the
 * helper; after that, insert adds a row, queryAll reads all rows, update marks one row read and
 * delete removes one. Every method uses the handles opened in the constructor, so close() must be
 * the last call.
 */
package com.garranix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * 描述: 数据库管理.
 */
public class DbManager {

	private MyInformSQLiteOpenHelper dbHelper;
	private SQLiteDatabase wDb;
	private SQLiteDatabase rDb;

	public DbManager(Context context) {
		super();
		// Opening the handles runs the helper's onCreate the first time, so the constructor does
		// disk work.
		dbHelper = new MyInformSQLiteOpenHelper(new DbContext(context));
		wDb = dbHelper.getWritableDatabase();
		rDb = dbHelper.getReadableDatabase();

	}

	/**
	 * 描述： 关闭数据库.
	 */
	public void close() {
		wDb.close();
		rDb.close();
		dbHelper.close();
	}

	/**
	 * 描述： 将推送信息存入本地数据库.
	 * 
	 * @param msg_content
	 * @param msg_id
	 * @param msg_type
	 * @param msg_url
	 * @param msg_isRead
	 */
	public void insert(String msg_content, String msg_id, String msg_type,
			String msg_url,String msg_isRead) {
		ContentValues value = new ContentValues();
		value.put(DbConstants.COLUMN_MSG_CONTENT, msg_content);
		value.put(DbConstants.COLUMN_MSG_ID, msg_id);
		value.put(DbConstants.COLUMN_MSG_TYPE, msg_type);
		value.put(DbConstants.COLUMN_MSG_URL, msg_url);
		value.put(DbConstants.COLUMN_MSG_ISREAD, msg_isRead);
		// A null msg_type breaks the table's not-null rule, so no row is stored.
		wDb.insert(DbConstants.TABLE_NAME, null, value);
	}

	/**
	 * 描述： 查询所有推送信息.
	 * 
	 * @return
	 */
	public Cursor queryAll() {
		// The caller must close the returned cursor.
		Cursor c = rDb.rawQuery("select * from " + DbConstants.TABLE_NAME, null);
		return c;
	}

	/**
	 * 描述： 根据id删除单条信息.
	 * 
	 * @param _id
	 */
	public void delete(String _id) {
		wDb.delete(DbConstants.TABLE_NAME, DbConstants.COLUMN_ID + " = ?",
				new String[] { _id });
	}
	
	/**
	 * 描述： 根据id更新某一条信息.
	 * 
	 * @param _id
	 */
	public void update(String _id){
		ContentValues values = new ContentValues();
		// Stored as the text "1"; no other column changes.
		values.put(DbConstants.COLUMN_MSG_ISREAD, "1");
		wDb.update(DbConstants.TABLE_NAME, values, DbConstants.COLUMN_ID + " = ?",
				new String[] { _id });
	}

}
