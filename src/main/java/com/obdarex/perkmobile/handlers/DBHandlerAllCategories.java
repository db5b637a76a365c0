package com.obdarex.perkmobile.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obdarex.perkmobile.models.AllCategoriesModel;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerAllCategories extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "perkdata";

	// Categories table name
	private static final String TABLE_CATEGORIES= "categories";
	
	private static final String KEY_CATEGORY_ID = "categoryid";
	private static final String KEY_NAME = "name";
	private static final String KEY_CATEGORY_IMAGE = "categoryimage";

	public DBHandlerAllCategories(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_CATEGORIES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORIES + "("
				+  KEY_CATEGORY_ID + " TEXT," + KEY_NAME + " TEXT,"
				+ KEY_CATEGORY_IMAGE + " TEXT" + ")";
		db.execSQL(CREATE_CATEGORIES_TABLE);

	}

	// Opening a file that a sibling handler created: make sure this table is there too
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly())
			onCreate(db);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
		// Create tables again
		onCreate(db);

	}
	
	// Adding new category
	public void addCategory(AllCategoriesModel allCategoriesModel) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		Log.v("category names",allCategoriesModel.getCategoryID()+"    "+allCategoriesModel.getName());
		values.put(KEY_CATEGORY_ID, allCategoriesModel.getCategoryID()); // Category ID
		values.put(KEY_NAME, allCategoriesModel.getName()); // Category Name
		values.put(KEY_CATEGORY_IMAGE, allCategoriesModel.getCategoryImage()); // Category Image
		// Inserting Row
		db.insert(TABLE_CATEGORIES, null, values);
		db.close(); // Closing database connection
	}
	
	// Getting first category
	AllCategoriesModel getCategory(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_CATEGORIES, new String[] { KEY_CATEGORY_ID,
				KEY_NAME, KEY_CATEGORY_IMAGE }, null, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		AllCategoriesModel category = new AllCategoriesModel(cursor.getString(0),
				cursor.getString(1), cursor.getString(2));
		// return category
		return category;
	}
	
	// Getting All Categories
	public List<AllCategoriesModel> getAllCategories() {
		List<AllCategoriesModel> categoryList = new ArrayList<AllCategoriesModel>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				AllCategoriesModel categories = new AllCategoriesModel();
				categories.setCategoryID(cursor.getString(0));
				categories.setName(cursor.getString(1));
				categories.setCategoryImage(cursor.getString(2));
				// Adding category to list
				categoryList.add(categories);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return category list
		return categoryList;
	}
	
	
	// Updating single category
	public int updateCategory(AllCategoriesModel allCategoriesObject) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY_ID, allCategoriesObject.getCategoryID());
		values.put(KEY_NAME, allCategoriesObject.getName());
		values.put(KEY_CATEGORY_IMAGE, allCategoriesObject.getCategoryImage());

		// updating row
		return db.update(TABLE_CATEGORIES, values, KEY_CATEGORY_ID + " = ?",
				new String[] { String.valueOf(allCategoriesObject.getCategoryID()) });
	}
	
	// Deleting single category
	public void deleteCategory(AllCategoriesModel allCategoriesObject) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CATEGORIES, KEY_CATEGORY_ID + " = ?",
				new String[] { String.valueOf(allCategoriesObject.getCategoryID()) });
		db.close();
	}

	
	// Getting categories Count
	public int getCategoryCount() {
		String countQuery = "SELECT  * FROM " + TABLE_CATEGORIES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}
	
}
