/*
 * Stores location fixes in the LocationHistory table and reads back those of one calendar day. The
 * constructor hands DatabaseManager a fixed file name, version 1 and the table's creation
 * statement, then opens the database at once, so both methods can use the inherited database
 * field.
 */
package com.zalbeza.rover.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zalbeza.rover.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LocationHistoryDb extends DatabaseManager {

	public LocationHistoryDb(Context context, String name) {
		super(
				context,
				"WindRover.db",
				1,
				Arrays.asList(
		"create table if not exists LocationHistory  (itemId INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL,longitude REALT, creationTime DATETIME);"));

		open();
	}

	// Returns all locations recorded on the calendar day of the given date.
	public List<LocationRecord> getRecordsByDate(Date date) {
		List<LocationRecord> result = new ArrayList<LocationRecord>();
		String dateStr = DateUtil.formatDate(date);
		// Both bounds are inclusive and compared through SQLite datetime(), so a fix at D 23:59:59
		// is included and one at D+1 00:00:00 is not.
		String datePredicate = String.format("datetime(creationTime)>=datetime('%s') and datetime(creationTime)<=datetime('%s') ",
				dateStr+" 00:00:00", dateStr+" 23:59:59");


		String orderBy = null;
		Cursor c = null;
		try {
			c = database
					.query("LocationHistory",
							new String[] { "itemId", "latitude",
									"longitude", "creationTime"},
							datePredicate, null, null, null, orderBy, null);
			int count = c.getCount();
			// An empty cursor gives count == 0, so the loop never reads from it.
			c.moveToFirst();
			for (int i = 0; i < count; i++) {

				LocationRecord item = new LocationRecord();
				item.setId(c.getInt(0));
				item.setLatitude(c.getDouble(1));
				item.setLongitude(c.getDouble(2));
				item.setTime(DateUtil.parseDateTime(c.getString(3)));
				result.add(item);
				c.moveToNext();
			}
		} catch (SQLException e) {
			// A failing query or read is logged, and the records added before it, possibly none,
			// are still returned.
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}

	public void insertLocation(LocationRecord record) {
		ContentValues cv = new ContentValues();
		// The stored time is taken at insert, so record.getTime() and any id on the record are not
		// used.
		cv.put("creationTime", DateUtil.formatDateTime(new Date()));
		cv.put("latitude", record.getLatitude());
		cv.put("longitude", record.getLongitude());
		database.insert("LocationHistory", null, cv);
	}

}
