/*
 * Creates and upgrades the single local SQLite table that caches parking records. The column-name
 * constants are shared with DatabaseViewModel, which inserts and reads rows by these names.
 */
package com.example.ttparkingnative;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	
	/**
	 * These names serve both as SQL identifiers and as ContentValues and Cursor keys, so renaming
	 * one changes the schema and every lookup that uses it.
	 */
	public static final String DATABASE_NAME = "PARKING_DATABASE";
    public static final String TABLE_PARKING = "TABLE_PARKING";
    public static final String ID = "ID";
    public static final String NAME = "NAME";

    public static final String PICTURE = "PICTURE";
    public static final String OPEN_TIME = "OPEN_TIME";
    public static final String FREE_PLACES = "FREE_PLACES";
    public static final String COPACITY = "COPACITY";
    public static final String ADDRESS = "ADDRESS";
    public static final String CITY = "CITY";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String OPEN_NUMBER1 = "OPEN_NUMBER1";
    public static final String OPEN_NUMBER2 = "OPEN_NUMBER2";
    public static final String CLOSE_NUMBER1 = "CLOSE_NUMBER1";
    public static final String CLOSE_NUMBER2 = "CLOSE_NUMBER2";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String PRICE = "PRICE";
    public static final String TIME = "TIME";
    public static final String VIEWALL = "VIEWALL";
    
	
	public DatabaseHelper(Context context) {
		// The schema version is 1. Raising it makes the framework call onUpgrade on existing
		// installs, and that drops every cached row.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The row key is the separate autoincrement _id, so the ID taken from the feed is not
		// unique and inserting the same parking twice gives two rows. TIME is declared Integer,
		// but SQLite keeps a non-numeric string stored there as text.
		String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_PARKING + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " Integer, "
				+ NAME + " TEXT, "  + PICTURE + " TEXT, " 
				+ OPEN_TIME + " TEXT, "  + FREE_PLACES + " TEXT, " + COPACITY + " TEXT, " 
				+ ADDRESS + " TEXT, "  + CITY + " TEXT, " + DESCRIPTION + " TEXT, " 
				+ OPEN_NUMBER1 + " TEXT, "  + OPEN_NUMBER2 + " TEXT, " + CLOSE_NUMBER1 + " TEXT, "
				+ CLOSE_NUMBER2 + " TEXT, "  + LATITUDE + " DOUBLE, " + LONGITUDE + " DOUBLE, "
				+ PRICE + " TEXT, "  + TIME + " Integer" + ")";

		db.execSQL(DATABASE_CREATE);
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards all data instead of migrating it, and then calls onCreate to rebuild
		// the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARKING);
		onCreate(db);
	}
	
	

}
