/*
 * Reads and writes parking rows in the local table through DatabaseHelper. Every public method
 * opens the database, does its work and closes the helper before returning, so no connection stays
 * open between calls. Rows are turned back into Parking objects by cursorToParking, which also
 * loads each parking's picture from storage by its file name. The caller can clear the table with
 * deleteAll and refill it with createParking, one row per call.
 */
package com.example.ttparkingnative;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DatabaseViewModel {
	Context con;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	/**
	 * Both queries use this projection. cursorToParking looks columns up by name, so the order
	 * here does not matter, but any column it reads must be listed or getColumnIndex returns -1.
	 */
	private String[] allcolumns = { DatabaseHelper.ADDRESS, DatabaseHelper.CITY,
			DatabaseHelper.CLOSE_NUMBER1, DatabaseHelper.CLOSE_NUMBER2,
			DatabaseHelper.COPACITY, DatabaseHelper.DESCRIPTION,
			DatabaseHelper.FREE_PLACES, DatabaseHelper.ID,
			DatabaseHelper.LATITUDE, DatabaseHelper.LONGITUDE,
			DatabaseHelper.NAME, DatabaseHelper.OPEN_NUMBER1,
			DatabaseHelper.OPEN_NUMBER2, DatabaseHelper.OPEN_TIME,
			DatabaseHelper.PICTURE , DatabaseHelper.PRICE, DatabaseHelper.TIME};

	public DatabaseViewModel(Context context) {
		dbHelper = new DatabaseHelper(context);

		con = context;
	}

	/**
	 * getWritableDatabase creates the table through DatabaseHelper.onCreate the first time the
	 * file is opened.
	 */
	public void open() throws SQLException {

		database = dbHelper.getWritableDatabase();

	}

	public void close() {

		// This closes the helper's shared database, so any handle obtained earlier through
		// database can no longer be used.
		dbHelper.close();
	}

	/**
	 * Passing a null where clause deletes every row in the table.
	 */
	public void deleteAll() {
		open();
		database.delete(DatabaseHelper.TABLE_PARKING, null, null);
		close();
	}

	/**
	 * Each call opens and closes the database separately, so inserting many parkings costs one
	 * open and close for each row. City, copacity and description are stored, but cursorToParking
	 * does not read them back, so they stay unset on objects loaded from the table.
	 */
	public void createParking(int id, String name, String picture, String price, String freePlaces, String openTime, String copacity,
			double latitude, double longitude, String address, String city, String openNumber1, String openNumber2, 
			String closeNumber1, String closeNumber2, String description, String dateTime) {
		open();
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.ADDRESS, address);
		values.put(DatabaseHelper.ID, id);
		values.put(DatabaseHelper.NAME, name);
		values.put(DatabaseHelper.PICTURE, picture);
		values.put(DatabaseHelper.PRICE, price);
		values.put(DatabaseHelper.FREE_PLACES, freePlaces);
		values.put(DatabaseHelper.OPEN_TIME, openTime);
		values.put(DatabaseHelper.COPACITY, copacity);
		values.put(DatabaseHelper.LATITUDE, latitude);
		values.put(DatabaseHelper.LONGITUDE, longitude);
		values.put(DatabaseHelper.CITY, city);
		values.put(DatabaseHelper.OPEN_NUMBER1, openNumber1);
		values.put(DatabaseHelper.OPEN_NUMBER2, openNumber2);
		values.put(DatabaseHelper.CLOSE_NUMBER1, closeNumber1);
		values.put(DatabaseHelper.CLOSE_NUMBER2, closeNumber2);
		values.put(DatabaseHelper.DESCRIPTION, description);
		values.put(DatabaseHelper.TIME, dateTime);
		
	    
        database.insert(DatabaseHelper.TABLE_PARKING, null, values);
		close();

	}
	/**
	 * Loads every row and then scans them in memory. If several rows share the id, the last one
	 * wins. If none matches, a new empty Parking is returned, not null.
	 */
	public Parking getParkById(int id){
		
		Parking returnPark = new Parking();
		// Reading needs no open() call because the helper opens the database itself. close() below
		// releases it.
		database = dbHelper.getReadableDatabase();
		ArrayList<Parking> allPark = new ArrayList<Parking>();

		Cursor cursor = database.query(DatabaseHelper.TABLE_PARKING,
				allcolumns, null, null, null, null, null);

		// On an empty table, moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list results.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Parking park = cursorToParking(cursor);
			allPark.add(park);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		close();
		
		for (Parking park : allPark) {
			if(park.getId() == id) returnPark = park; 
		}
		
		
		return returnPark;
	}

	public ArrayList<Parking> getAllParking() {
		database = dbHelper.getReadableDatabase();
		ArrayList<Parking> allPark = new ArrayList<Parking>();

		Cursor cursor = database.query(DatabaseHelper.TABLE_PARKING,
				allcolumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Parking park = cursorToParking(cursor);
			allPark.add(park);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		close();
		return allPark;
	}

	/**
	 * The cursor must be positioned on a valid row. Each call also reads the picture file through
	 * MainActivity.readSdPicture, so loading N rows reads N image files.
	 */
	private Parking cursorToParking(Cursor cursor) {
		System.out.println("Data Miza " + cursor.getString(cursor.getColumnIndex(DatabaseHelper.ID)));
		Parking park = new Parking();
		park.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ID)));
		park.setName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NAME)));
		park.setPicture(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PICTURE)));
		park.setOpenTime(cursor.getString(cursor.getColumnIndex(DatabaseHelper.OPEN_TIME)));
		park.setFreePlaces(cursor.getString(cursor.getColumnIndex(DatabaseHelper.FREE_PLACES)));
		park.setImageBitmap(MainActivity.readSdPicture(park.getPicture()));
		park.setAddress(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ADDRESS)));
		park.setOpenNumber1(cursor.getString(cursor.getColumnIndex(DatabaseHelper.OPEN_NUMBER1)));
		park.setOpenNumber2(cursor.getString(cursor.getColumnIndex(DatabaseHelper.OPEN_NUMBER2)));
		park.setCloseNumber1(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CLOSE_NUMBER1)));
		park.setCloseNumber2(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CLOSE_NUMBER2)));
		park.setLatitude(cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.LATITUDE)));
		park.setLongitude(cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.LONGITUDE)));
		park.setPrice(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PRICE)));
		park.SetDateTime(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TIME)));
		
		
		return park;

	}

}
