/*
 * SQLite helper for the file akura.db, which holds one table of connection rows: profile id,
 * school, type, name, image hash and image. Each method asks the helper for a database handle,
 * runs a single insert, query or count, and returns plain values or a cursor. Raising the schema
 * version from 1 makes onUpgrade drop the table and recreate it empty.
 */
package com.pridalia.akura.android.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "akura.db";

    public static final String CONNECTION_TABLE_NAME = "connection";
    public static final String CONNECTION_COLUMN_PROFILE_ID = "profile_id";
    public static final String CONNECTION_COLUMN_SCHOOL = "school";
    public static final String CONNECTION_COLUMN_TYPE = "type";
    public static final String CONNECTION_COLUMN_NAME = "name";
    public static final String CONNECTION_COLUMN_IMAGE_HASH = "image_hash";
    public static final String CONNECTION_COLUMN_IMAGE = "image";

    private HashMap hp;

    public DBHelper(Context context) {
        // Schema version 1; a higher number passed here would make SQLiteOpenHelper run onUpgrade
        // on existing installs.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "id integer primary key" aliases the SQLite rowid, so inserts that omit id get one
        // assigned automatically.
        db.execSQL(
                "create table " + CONNECTION_TABLE_NAME + " (id integer primary key," + CONNECTION_COLUMN_PROFILE_ID + " integer," + CONNECTION_COLUMN_SCHOOL + " text," + CONNECTION_COLUMN_TYPE + " integer," + CONNECTION_COLUMN_NAME + " text," + CONNECTION_COLUMN_IMAGE_HASH + " text," + CONNECTION_COLUMN_IMAGE + " text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data migration: every stored connection is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + CONNECTION_TABLE_NAME);
        onCreate(db);
    }

    public boolean insertConnection(int profile_id, String school, Integer type, String name, String image_hash, String image) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONNECTION_COLUMN_PROFILE_ID, profile_id);
        contentValues.put(CONNECTION_COLUMN_SCHOOL, school);
        // type is an Integer, so a null argument is stored as SQL NULL.
        contentValues.put(CONNECTION_COLUMN_TYPE, type);
        contentValues.put(CONNECTION_COLUMN_NAME, name);
        contentValues.put(CONNECTION_COLUMN_IMAGE_HASH, image_hash);
        contentValues.put(CONNECTION_COLUMN_IMAGE, image);

        // Returns true whatever insert produces, including its -1 result when the row cannot be
        // added.
        db.insert(CONNECTION_TABLE_NAME, null, contentValues);
        return true;
    }

    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // id is an int, so only digits reach the SQL text; an unknown id yields an empty cursor,
        // and the caller must close the returned cursor.
        Cursor res = db.rawQuery("select * from " + CONNECTION_TABLE_NAME + " where id=" + id + "", null);
        return res;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, narrowed here to int.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONNECTION_TABLE_NAME);
        return numRows;
    }

    public ArrayList<String> getAllCotacts() {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + CONNECTION_TABLE_NAME, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            // A NULL name column becomes a null entry in the list.
            array_list.add(res.getString(res.getColumnIndex(CONNECTION_COLUMN_NAME)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public List<ConnectionModel> getAllConnections() {
        List<ConnectionModel> contactList = new ArrayList<ConnectionModel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONNECTION_TABLE_NAME;

        // A writable handle is opened although the query only reads.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false when the table has no rows, leaving contactList empty.
        if (cursor.moveToFirst()) {
            do {
                ConnectionModel connection = new ConnectionModel();
                connection.setProfile_id(cursor.getInt(cursor.getColumnIndex(CONNECTION_COLUMN_PROFILE_ID)));
                // For an SQL NULL in profile_id or type, getInt returns 0.
                connection.setType(cursor.getInt(cursor.getColumnIndex(CONNECTION_COLUMN_TYPE)));
                connection.setName(cursor.getString(cursor.getColumnIndex(CONNECTION_COLUMN_NAME)));
                connection.setSchool(cursor.getString(cursor.getColumnIndex(CONNECTION_COLUMN_SCHOOL)));
                connection.setImage(cursor.getString(cursor.getColumnIndex(CONNECTION_COLUMN_IMAGE)));
                connection.setImage_hash(cursor.getString(cursor.getColumnIndex(CONNECTION_COLUMN_IMAGE_HASH)));

                contactList.add(connection);
            } while (cursor.moveToNext());
        }
        // Closes the cursor and the shared database handle after every row has been copied into
        // models.
        cursor.close();
        db.close();
        return contactList;
    }

}
