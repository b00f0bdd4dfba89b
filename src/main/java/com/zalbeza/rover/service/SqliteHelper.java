/*
 * Opens the database for a DatabaseManager and, on first creation, runs that owner's
 * creationStatements in order. onUpgrade does nothing, so a higher version number leaves the
 * existing schema as it is.
 */
package com.zalbeza.rover.service;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;


class SqliteHelper extends SQLiteOpenHelper{
	final DatabaseManager owner;
	public SqliteHelper(DatabaseManager owner, final Context context, final String name, final 
	CursorFactory factory, final int version)

	{
		super(context, name, factory, version);
		this.owner = owner;
	}
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		try{
			
			for(String sql:owner.creationStatements){
				db.execSQL(sql);
			}
		}catch(SQLException e)
		{
			// A failing statement is logged and the statements after it are skipped.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		
	}
}
