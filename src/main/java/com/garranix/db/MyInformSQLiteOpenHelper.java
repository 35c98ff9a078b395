/*
 * Creates the message table when the database is first made, and drops and rebuilds it when the
 * version changes. The schema is built from the names in DbConstants.
 */
package com.garranix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyInformSQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "Garranix.db";
	public static final int VERSION = 1;

	public static final String ID = "_id";
	public static final String TEXT = "text";

	public MyInformSQLiteOpenHelper(Context context) {

		super(context, DATABASE_NAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is assigned automatically on each insert, and msg_type is the only column that may
		// not be null.
		String str_sql ="CREATE TABLE "+ DbConstants.TABLE_NAME +"("+
		DbConstants.COLUMN_ID +"  INTEGER PRIMARY KEY AUTOINCREMENT,"+
		DbConstants.COLUMN_MSG_CONTENT +" text,"+
		DbConstants.COLUMN_MSG_ID +"  text ,"+
		DbConstants.COLUMN_MSG_TYPE +" text not null,"+
		DbConstants.COLUMN_MSG_URL +" text ,"+
		DbConstants.COLUMN_MSG_ISREAD +" text );";
		db.execSQL(str_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table loses every stored message before onCreate rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS " + DbConstants.TABLE_NAME);
		onCreate(db);
	}

}
