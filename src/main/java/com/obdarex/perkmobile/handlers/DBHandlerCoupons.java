/*
 * Keeps coupon records in a "coupons" table inside the "perkdata" SQLite file, which
 * DBHandlerAllCategories also opens under the same name and version. All sixteen columns are TEXT,
 * and each AllCouponsModel field maps to one column by position, so the CREATE statement, the
 * insert and update value sets and the index-based reads must stay in the same order. onCreate
 * runs when the file is first created and again, through onOpen, on each writable open, so this
 * table is added whichever handler created the file. Update and delete match rows by coupon_id,
 * and delete and insert close the connection after writing.
 */
package com.obdarex.perkmobile.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obdarex.perkmobile.models.AllCouponsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method opens its own connection through getWritableDatabase or getReadableDatabase,
 * so no connection is held between calls.
 */
public class DBHandlerCoupons extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "perkdata";

	// Coupons table name
	private static final String TABLE_COUPONS = "coupons";

	/**
	 * The order of these keys in the CREATE statement fixes the column indexes 0 to 15 that
	 * getAllCoupons reads, so a new column belongs at the end.
	 */
	private static final String KEY_COUPON_ID = "coupon_id";
	private static final String KEY_COUPON_CODE = "coupon_code";
	private static final String KEY_COUPON_STATUS = "coupon_status";
	private static final String KEY_COUPON_LABEL = "coupon_label";
	private static final String KEY_COUPON_LINK = "coupon_link";
	private static final String KEY_COUPON_IMAGE = "coupon_image";
	private static final String KEY_COUPON_EXPIRE = "coupon_expire";
	private static final String KEY_COUPON_TYPE = "coupon_type";
	private static final String KEY_COUPON_DISCOUNTTYPE = "coupon_discounttype";
	private static final String KEY_COUPON_ADDEDTIME = "coupon_addedtime";
	private static final String KEY_MERCHANT_NAME = "merchant_name";
	private static final String KEY_MERCHANT_LOGO = "merchant_logo";
	private static final String KEY_FREESHIPPING = "freeshipping";
	private static final String KEY_POINTSPERDOLLAR = "pointsperdollar";
	private static final String KEY_MERCHANT_ID = "merchant_id";
	private static final String KEY_MERCHANT_CATEGORY = "merchant_category";

	public DBHandlerCoupons(Context context) {
		// Both handlers pass version 1 for the shared file, so onUpgrade only runs if this number
		// is raised. It then drops and recreates only the coupons table, losing its rows.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS turns the repeated call from onOpen into a no-op once the table is
		// present.
		String CREATE_COUPONS_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_COUPONS + "(" + KEY_COUPON_ID + " TEXT,"
				+ KEY_COUPON_CODE + " TEXT," + KEY_COUPON_STATUS + " TEXT,"
				+ KEY_COUPON_LABEL + " TEXT," + KEY_COUPON_LINK + " TEXT,"
				+ KEY_COUPON_IMAGE + " TEXT," + KEY_COUPON_EXPIRE + " TEXT,"
				+ KEY_COUPON_TYPE + " TEXT," + KEY_COUPON_DISCOUNTTYPE
				+ " TEXT," + KEY_COUPON_ADDEDTIME + " TEXT,"
				+ KEY_MERCHANT_NAME + " TEXT," + KEY_MERCHANT_LOGO
				+ " TEXT," + KEY_FREESHIPPING + " TEXT," + KEY_POINTSPERDOLLAR
				+ " TEXT," + KEY_MERCHANT_ID + " TEXT," + KEY_MERCHANT_CATEGORY
				+ " TEXT" + ")";
		db.execSQL(CREATE_COUPONS_TABLE);

	}

	// Opening a file that a sibling handler created: make sure this table is there too
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// A read-only connection cannot run CREATE TABLE, so the table check only happens on
		// writable opens.
		if (!db.isReadOnly())
			onCreate(db);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUPONS);
		// Create tables again
		onCreate(db);

	}

	// Adding new coupon
	public void addCoupon(AllCouponsModel allCoupon) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Every value is stored as a string taken straight from the model; a field the model
		// leaves null is stored as a NULL column.
		values.put(KEY_COUPON_ID, allCoupon.getcouponid());
		values.put(KEY_COUPON_CODE, allCoupon.getcouponcode());
		values.put(KEY_COUPON_STATUS, allCoupon.getcouponstatus());
		values.put(KEY_COUPON_LABEL, allCoupon.getcouponlabel());
		values.put(KEY_COUPON_LINK, allCoupon.getcouponlink());
		values.put(KEY_COUPON_IMAGE, allCoupon.getcouponimage());

		values.put(KEY_COUPON_EXPIRE, allCoupon.getcouponexpire());
		values.put(KEY_COUPON_TYPE, allCoupon.getcoupontype());
		values.put(KEY_COUPON_DISCOUNTTYPE, allCoupon.getcoupondiscounttype());
		values.put(KEY_COUPON_ADDEDTIME, allCoupon.getcouponaddedtime());
		// Writes the merchant name to the verbose log under a fixed tag before it is stored.
		Log.v("Coming here t00", allCoupon.getmerchantname());
		values.put(KEY_MERCHANT_NAME, allCoupon.getmerchantname());
		values.put(KEY_MERCHANT_LOGO, allCoupon.getmerchantlogo());
		values.put(KEY_FREESHIPPING, allCoupon.getfreeshipping());
		values.put(KEY_POINTSPERDOLLAR, allCoupon.getpointsperdollar());
		values.put(KEY_MERCHANT_ID, allCoupon.getmerchantid());
		values.put(KEY_MERCHANT_CATEGORY, allCoupon.getmerchantcategory());

		// Inserting Row
		db.insert(TABLE_COUPONS, null, values);
		// Closes the connection after the insert.
		db.close(); // Closing database connection
	}

	// Getting first coupon
	AllCouponsModel getCoupon(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// The explicit column list fixes the result order, so getString(0) through getString(15)
		// line up with the keys listed here. No selection is given, so moveToFirst lands on the
		// table's first row.
		Cursor cursor = db.query(TABLE_COUPONS, new String[] { KEY_COUPON_ID,
				KEY_COUPON_CODE, KEY_COUPON_STATUS, 
				KEY_COUPON_LABEL, KEY_COUPON_LINK, KEY_COUPON_IMAGE,
				KEY_COUPON_EXPIRE, KEY_COUPON_TYPE, KEY_COUPON_DISCOUNTTYPE,
				KEY_COUPON_ADDEDTIME, KEY_MERCHANT_NAME, KEY_MERCHANT_LOGO,
				KEY_FREESHIPPING, KEY_POINTSPERDOLLAR, KEY_MERCHANT_ID, KEY_MERCHANT_CATEGORY }, null, null, null,
				null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// Constructor arguments follow the same sixteen-column order as the query, so reordering
		// either side swaps fields silently.
		AllCouponsModel coupon = new AllCouponsModel(cursor.getString(0),
				cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8), cursor.getString(9),
				cursor.getString(10), cursor.getString(11), cursor.getString(12),
				cursor.getString(13), cursor.getString(14), cursor.getString(15));
		// return coupon
		return coupon;
	}

	// Getting All Coupons
	public List<AllCouponsModel> getAllCoupons() {
		List<AllCouponsModel> couponList = new ArrayList<AllCouponsModel>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_COUPONS;

		// SELECT * returns columns in table-definition order. For example, index 10 is
		// merchant_name because it is the eleventh key in the CREATE statement.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				AllCouponsModel coupons = new AllCouponsModel();
				coupons.setcouponid(cursor.getString(0));
				coupons.setcouponcode(cursor.getString(1));
				coupons.setcouponstatus(cursor.getString(2));

				coupons.setcouponlabel(cursor.getString(3));
				coupons.setcouponlink(cursor.getString(4));
				coupons.setcouponimage(cursor.getString(5));

				coupons.setcouponexpire(cursor.getString(6));
				coupons.setcoupontype(cursor.getString(7));
				coupons.setcoupondiscounttype(cursor.getString(8));
				coupons.setcouponaddedtime(cursor.getString(9));
				coupons.setmerchantname(cursor.getString(10));
				coupons.setmerchantlogo(cursor.getString(11));
				coupons.setfreeshipping(cursor.getString(12));
				coupons.setpointsperdollar(cursor.getString(13));
				coupons.setmerchantid(cursor.getString(14));
				coupons.setmerchantcategory(cursor.getString(15));
				// Adding coupon to list
				couponList.add(coupons);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return coupon list
		return couponList;
	}

	// Updating single coupon
	public int updateCoupons(AllCouponsModel allCouponsObject) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// All sixteen columns, coupon_id included, are overwritten with the model's values.
		// coupon_id has no unique constraint, so if two rows were inserted with id "7", both are
		// rewritten and the method returns 2.
		values.put(KEY_COUPON_ID, allCouponsObject.getcouponid());
		values.put(KEY_COUPON_CODE, allCouponsObject.getcouponcode());
		values.put(KEY_COUPON_STATUS, allCouponsObject.getcouponstatus());
		values.put(KEY_COUPON_LABEL, allCouponsObject.getcouponlabel());
		values.put(KEY_COUPON_LINK, allCouponsObject.getcouponlink());
		values.put(KEY_COUPON_IMAGE, allCouponsObject.getcouponimage());
		values.put(KEY_COUPON_EXPIRE, allCouponsObject.getcouponexpire());
		values.put(KEY_COUPON_TYPE, allCouponsObject.getcoupontype());
		values.put(KEY_COUPON_DISCOUNTTYPE,
				allCouponsObject.getcoupondiscounttype());
		values.put(KEY_COUPON_ADDEDTIME, allCouponsObject.getcouponaddedtime());
		values.put(KEY_MERCHANT_NAME, allCouponsObject.getmerchantname());
		values.put(KEY_MERCHANT_LOGO, allCouponsObject.getmerchantlogo());
		values.put(KEY_FREESHIPPING, allCouponsObject.getfreeshipping());
		values.put(KEY_POINTSPERDOLLAR, allCouponsObject.getpointsperdollar());
		values.put(KEY_MERCHANT_ID, allCouponsObject.getmerchantid());
		values.put(KEY_MERCHANT_CATEGORY, allCouponsObject.getmerchantcategory());

		// updating row
		return db.update(TABLE_COUPONS, values, KEY_COUPON_ID + " = ?",
				new String[] { String.valueOf(allCouponsObject.getcouponid()) });
	}

	// Deleting single coupon
	public void deleteCoupon(AllCouponsModel allCouponsObject) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row whose coupon_id equals the model's id. Like update, it affects all
		// duplicates, not just one row.
		db.delete(TABLE_COUPONS, KEY_COUPON_ID + " = ?",
				new String[] { String.valueOf(allCouponsObject.getcouponid()) });
		db.close();
	}

	// Getting coupons Count
	public int getCouponCount() {
		// Counts rows by loading the whole table and reading the cursor's row count, which is 0
		// for an empty table.
		String countQuery = "SELECT  * FROM " + TABLE_COUPONS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		// Only the cursor is closed here; the connection stays with the helper.
		cursor.close();

		// return count
		return count;
	}

}
