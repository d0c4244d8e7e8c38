/*
 * Keeps the subscribed user in a local SQLite table named USER. onCreate and onUpgrade do nothing,
 * so the table exists only after initialize has run, which MainActivity calls before it reads or
 * writes. addToUser empties the table before inserting, so it holds at most one row. getUser reads
 * that row back, and isSubscribed checks it for a status of 1.
 */
package com.miderix.accountmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "BTH_ACC_MANAGER";

    // Initialization
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    // Initialize the database
    public void initialize() {
        SQLiteDatabase db = this.getWritableDatabase();
        // IF NOT EXISTS leaves an existing table and its saved row untouched, so calling this on
        // every launch is fine.
        String CREATE_CHECK = "CREATE TABLE IF NOT EXISTS USER(USER_ID TEXT, NAME TEXT, EMAIL TEXT, CODE TEXT, STATUS TEXT)";

        db.execSQL(CREATE_CHECK);

        db.close();
    }

    /* ********************************** <  INSERT DETAILS > **************************************************/

    // Insert into USER table
    public void addToUser(User user) {
        try {
            // Strips single quotes, e.g. O'Neil becomes ONeil; a null name throws here, is caught,
            // and the insert below still runs.
            user.name = user.name.replace("'", "");
        } catch (Exception e) {
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String INSERT_TABLE = "INSERT INTO USER(USER_ID, NAME, EMAIL, CODE, STATUS) VALUES(?,?,?,?,?)";

            // Removing every row first keeps the table down to the single latest user.
            db.execSQL("DELETE FROM USER");
            // String.valueOf turns each field, including the int id and status, into text for the
            // TEXT columns, so userId 42 is stored as "42".
            db.execSQL(INSERT_TABLE, new Object[]{
                    String.valueOf(user.userId),
                    String.valueOf(user.name),
                    String.valueOf(user.email),
                    String.valueOf(user.code),
                    String.valueOf(user.status)});
            db.close();
        } catch (Exception e) {
        }
    }

    /* ********************************** <  END > **************************************************/


    /* ********************************** <  GET DETAILS > **************************************************/

    //Is subscribed status
    public boolean isSubscribed() {
        Boolean value = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String SELECT_FROM_TABLE = "SELECT STATUS FROM USER";
            Cursor cursor = db.rawQuery(SELECT_FROM_TABLE, null);

            if (cursor.moveToFirst()) {
                do {

                    // getInt converts the stored TEXT, so "1" compares equal to 1; any matching
                    // row makes the result true, while an empty table or a query error leaves
                    // false.
                    if (cursor.getInt(0) == 1) {
                        value = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return value;
    }

    //Get User detail
    public User getUser() {
        User user = new User();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String SELECT_FROM_TABLE = "SELECT USER_ID, NAME, EMAIL, CODE, STATUS FROM USER";
            Cursor cursor = db.rawQuery(SELECT_FROM_TABLE, null);
            // With several rows the last one wins; an empty table or an error returns the
            // constructor defaults of id 0, empty strings and status 0.
            if (cursor.moveToFirst()) {
                do {
                    user.userId = cursor.getInt(0);
                    user.name = cursor.getString(1);
                    user.email = cursor.getString(2);
                    user.code = cursor.getString(3);
                    user.status = cursor.getInt(4);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return user;
    }

    /* ********************************** <  END > **************************************************/


    /* ********************************** <  Model Class> *************************************************/

    public static class User {
        public int userId = 0;
        public String name = "";
        public String email = "";
        public String code = "";
        /**
         * Status 1 is what isSubscribed and MainActivity treat as an active account; any other
         * value counts as not yet active.
         */
        public int status = 0;

        public User() {
            this.userId = 0;
            this.name = "";
            this.email = "";
            this.code = "";
            this.status = 0;
        }
    }

}
