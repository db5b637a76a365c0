/*
 * The browser's history and bookmarks tables in the shared "perkdata" database. The launcher adds
 * a row for each finished page, the history screen and the url suggestions read them newest
 * first, and Settings empties both tables. The tables are also created when the database is
 * opened, because the file may already have been created by a sibling handler, in which case
 * onCreate never runs here.
 */
package com.obdarex.perkmobile.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdarex.perkmobile.models.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerHistory extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "perkdata";

	// Table names
	private static final String TABLE_HISTORY = "history";
	private static final String TABLE_BOOKMARKS = "bookmarks";

	private static final String KEY_ID = "_id";
	private static final String KEY_URL = "_url";
	private static final String KEY_TITLE = "_title";
	private static final String KEY_TIMESTAMP = "_timestamp";

	public DBHandlerHistory(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_URL + " TEXT,"
				+ KEY_TITLE + " TEXT," + KEY_TIMESTAMP + " TEXT" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARKS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_URL + " TEXT,"
				+ KEY_TITLE + " TEXT," + KEY_TIMESTAMP + " TEXT" + ")");
	}

	// Opening an existing file: make sure these tables are there too
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly())
			onCreate(db);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older tables if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
		// Create tables again
		onCreate(db);
	}

	// Adding a visited page
	public void addHistoryItem(HistoryItem historyItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_URL, historyItem.getUrl());
		values.put(KEY_TITLE, historyItem.getTitle());
		values.put(KEY_TIMESTAMP, historyItem.getTimestamp());

		// Inserting Row
		db.insert(TABLE_HISTORY, null, values);
		db.close(); // Closing database connection
	}

	// Getting all history items, newest first
	public List<HistoryItem> getAllHistoryItems() {
		List<HistoryItem> historyList = new ArrayList<HistoryItem>();
		// Select All Query
		String selectQuery = "SELECT " + KEY_ID + "," + KEY_URL + "," + KEY_TITLE + ","
				+ KEY_TIMESTAMP + " FROM " + TABLE_HISTORY + " ORDER BY " + KEY_ID + " DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				HistoryItem item = new HistoryItem(cursor.getString(0),
						cursor.getString(1), cursor.getString(2), cursor.getString(3));
				// Adding item to list
				historyList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return history list
		return historyList;
	}

	// Getting history Count
	public int getHistoryItemsCount() {
		String countQuery = "SELECT  * FROM " + TABLE_HISTORY;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

	// Emptying the history table
	public void deleteHistoryTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HISTORY, null, null);
		db.close();
	}

	// Emptying the bookmarks table
	public void deleteBookmarkTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BOOKMARKS, null, null);
		db.close();
	}

}
