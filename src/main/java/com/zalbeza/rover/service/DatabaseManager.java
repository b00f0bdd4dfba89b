/*
 * Keeps a writable SQLite database opened through SqliteHelper, which runs the stored
 * creationStatements when the file is first created; open() must run before database is used.
 */
package com.zalbeza.rover.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DatabaseManager {
	protected SQLiteDatabase database;
	List<String> creationStatements;
	private SqliteHelper helper;

    public DatabaseManager(Context context, String name, int version, List<String> creationStatements) {
        this.creationStatements = creationStatements;
        helper = new SqliteHelper(this, context, name, null, version);
    }
	
	public void open() {
		database = helper.getWritableDatabase();
	}
	
}
