/*
 * Stores saved places in one SQLite table and hands them out in the shapes the rest of the app
 * reads: per-row maps for lists, comma-joined strings, and parallel arrays for the spoofing
 * service. List queries skip rows whose locationIsDelete flag is 1, and locationIsChecked marks
 * the rows chosen for playback. The four getSelected array methods each run their own query with
 * the same filter, and LocationService reads their results side by side by index, so they must
 * keep matching rows and order. Durations are kept as text minutes, padded to at least two
 * characters, and turned into milliseconds only when read for playback.
 */
package com.zalderio.lspoof.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * DatabaseHelper is a helper class which extends SQLiteOpenHelper handles all
 * the database related operations.
 *
 */
@SuppressLint("SimpleDateFormat")
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising the version makes onUpgrade drop and recreate the table, so every saved place is
     * lost.
     */
    private static final String DATABASE_NAME = "lspoof.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Written only by insertLocationAddress: it holds the id of the row matching the last
     * reference looked up, or of the row just inserted, and keeps that value until the next insert
     * call.
     */
    String locationId;

    /**
     * called to create a database instance.
     *
     * @param applicationcontext
     *            Context
     */
    public DatabaseHelper(Context applicationcontext) {
        // The database file is not opened here; it is created or opened on the first
        // getReadableDatabase or getWritableDatabase call, which is when onCreate runs.
        super(applicationcontext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * on creating database table
     *
     * @param database
     */

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Column order here fixes the indexes that the SELECT * queries below read: 0 id, 1 lat, 2
        // long, 3 reference, 4 name, 5 duration, 6 timezone, 7 checked, 8 delete. Coordinates and
        // durations are TEXT, so every reader parses them.
        String query_location = "CREATE TABLE " + Locations.TABLE_NAME + "(" + Locations._ID
                + " integer primary key autoincrement," + Locations.locationLat + " TEXT,"
                + Locations.locationLong + " TEXT," + Locations.locationReference + " TEXT,"
                + Locations.locationName + " TEXT," + Locations.duration + " TEXT," + Locations.timeZone
                + " TEXT," + Locations.locationIsChecked + " boolean," + Locations.locationIsDelete
                + " TEXT" + ")";
        database.execSQL(query_location);
    }

    /**
     * This method is used to delete table if exists and to create another
     * table.
     *
     * @param database
     *            SQLiteDatabase
     * @param version_old
     *            Old Table Version
     * @param current_version
     *            New Table Version
     */

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        // Any version change discards all data rather than migrating it.
        String query_location = "DROP TABLE IF EXISTS " + Locations.TABLE_NAME;
        database.execSQL(query_location);
        onCreate(database);
    }

    /**
     * This method is used to insert address selected to the database
     *
     * @param latitude
     * @param longitude
     * @param addressRefStrng
     * @param address
     * @param latlongDurationStrng
     * @param timezone
     * @return true/false
     */
    public boolean insertLocationAddress(double latitude, double longitude, String addressRefStrng,
            String address, String latlongDurationStrng, String timezone, String ischecked) {
        // Looking up by reference is the duplicate check: a place whose reference is already
        // stored is not inserted again.
        String selectQuery = "SELECT  " + Locations._ID + "," + Locations.locationLat + ","
                + Locations.locationLong + "," + Locations.locationReference + ","
                + Locations.locationName + "," + Locations.duration + "," + Locations.timeZone + " FROM "
                + Locations.TABLE_NAME + " where " + Locations.locationReference + "=?";
        boolean isRecordInserted = false;
        // Pads single-character durations so "5" is stored as "05" and an empty string as "0";
        // updateTimerLocation does the same.
        if (latlongDurationStrng.length() <= 1) {
            latlongDurationStrng = "0" + latlongDurationStrng;
        }
        // The lookup runs on readdatabase and the insert on database; only database is closed at
        // the end.
        SQLiteDatabase readdatabase = this.getReadableDatabase();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = readdatabase.rawQuery(selectQuery, new String[]{
                String.valueOf(addressRefStrng)
        });
        ContentValues values = new ContentValues();
        values.put(Locations.locationLat, String.valueOf(latitude));
        values.put(Locations.locationLong, String.valueOf(longitude));
        values.put(Locations.locationReference, addressRefStrng);
        values.put(Locations.locationName, address);
        values.put(Locations.duration, latlongDurationStrng);
        values.put(Locations.timeZone, timezone);
        values.put(Locations.locationIsChecked, ischecked);
        values.put(Locations.locationIsDelete, "0");
        // If several rows share the reference, the loop leaves locationId at the id of the last
        // one returned.
        if (cursor.moveToFirst()) {
            do {
                locationId = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        // Inserts only when no row matched, and only then returns true. SQLiteDatabase.insert
        // returns -1 on failure, in which case locationId becomes "-1" while the method still
        // returns true.
        if (!(cursor.getCount() > 0)) {
            isRecordInserted = true;
            long id = database.insert(Locations.TABLE_NAME, null, values);
            locationId = String.valueOf(id);
        }

        cursor.close();
        database.close();
        return isRecordInserted;
    }

    /**
     * returns list of hashmap locations
     *
     * @return locationList
     */
    public ArrayList<HashMap<String, String>> getLocations() {
        // Returns every row not flagged deleted, including unchecked ones. Map keys equal the
        // column names, and each value is the raw text read from the column.
        ArrayList<HashMap<String, String>> locationList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  " + Locations._ID + "," + Locations.locationLat + ","
                + Locations.locationLong + "," + Locations.locationReference + ","
                + Locations.locationName + "," + Locations.duration + "," + Locations.timeZone + ","
                + Locations.locationIsChecked + " FROM " + Locations.TABLE_NAME + " where "
                + Locations.locationIsDelete + " !=1";

        // Rows inserted by insertLocationAddress carry "0" in the delete flag, so they pass the
        // "!=1" filter.
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("location_id", cursor.getString(0));
                map.put("location_lat", cursor.getString(1));
                map.put("location_long", cursor.getString(2));
                map.put("location_reference", cursor.getString(3));
                map.put("location_name", cursor.getString(4));
                map.put("location_duration", cursor.getString(5));
                map.put("location_timezone", cursor.getString(6));
                map.put("location_is_checked", cursor.getString(7));
                locationList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return locationList;
    }
   /**
    * Same as getLocations, except that rows whose name equals locName are left out. A null locName
    * is passed as the text "null" by String.valueOf, so only rows named "null" would be excluded.
    */
   public ArrayList<HashMap<String, String>> getMapLocations(String locName) {
        ArrayList<HashMap<String, String>> locationList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  " + Locations._ID + "," + Locations.locationLat + ","
                + Locations.locationLong + "," + Locations.locationReference + ","
                + Locations.locationName + "," + Locations.duration + "," + Locations.timeZone + ","
                + Locations.locationIsChecked + " FROM " + Locations.TABLE_NAME + " where "
                + Locations.locationIsDelete + " !=1 and "+Locations.locationName+" !=?";

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{
                String.valueOf(locName)
        });
        if (cursor.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("location_id", cursor.getString(0));
                map.put("location_lat", cursor.getString(1));
                map.put("location_long", cursor.getString(2));
                map.put("location_reference", cursor.getString(3));
                map.put("location_name", cursor.getString(4));
                map.put("location_duration", cursor.getString(5));
                map.put("location_timezone", cursor.getString(6));
                map.put("location_is_checked", cursor.getString(7));
                locationList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return locationList;
    }

    /**
     * return selected locations from database
     *
     * @return list of locations
     */
    public List<String> getSelectedLocations() {
        // The only selection query with an explicit order, by ascending id. Each entry is
        // "lat,long,duration,id,reference,name,timezone", built by reading columns 1, 2, 5, 0, 3,
        // 4, 6 in that order.
        List<String> locations = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + Locations.TABLE_NAME + " where "
                + Locations.locationIsDelete + " !=1 and " + Locations.locationIsChecked + " !=0 order by "
                + Locations._ID + " asc";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                locations.add(cursor.getString(1) + "," + cursor.getString(2) + ","
                        + cursor.getString(5) + "," + cursor.getString(0) + "," + cursor.getString(3) + ","
                        + cursor.getString(4) + "," + cursor.getString(6));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return locations;
    }

    /**
     * return selected Latitudes from database
     *
     * @return lats list
     */
    public Double[] getSelectedLats() {
        // The array is sized to the number of checked, undeleted rows. With none selected it is
        // empty, and LocationService then hits an index exception on its first read and stops
        // itself.
        String selectQuery = "SELECT  * FROM " + Locations.TABLE_NAME + " where "
                + Locations.locationIsDelete + " !=1 and " + Locations.locationIsChecked + " !=0 ";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        Double[] lats = new Double[cursor.getCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Column 1 holds the latitude as String.valueOf(double) text, which Double.valueOf
                // parses back to the same value.
                lats[i] = Double.valueOf(cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
            return lats;
        }
        cursor.close();
        return lats;
    }

    /**
     * return selected longitudes from database
     *
     * @return longi list
     */
    public Double[] getSelectedLongitude() {
        // Mirrors getSelectedLats but reads column 2, so entry i should pair with latitude i.
        String selectQuery = "SELECT  * FROM " + Locations.TABLE_NAME + " where "
                + Locations.locationIsDelete + " !=1 and " + Locations.locationIsChecked + " !=0 ";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        Double[] longi = new Double[cursor.getCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                longi[i] = Double.valueOf(cursor.getString(2));
                cursor.moveToNext();
            }
            cursor.close();
            return longi;
        }
        cursor.close();
        return longi;
    }

    /**
     * return location duration for each selected location
     *
     * @return duration list
     */
    public long[] getSelectedDuration() {
        // Same filter as the other array methods, so durations[i] belongs to the place at index i.
        String selectQuery = "SELECT  * FROM " + Locations.TABLE_NAME + " where "
                + Locations.locationIsDelete + " !=1 and " + Locations.locationIsChecked + " !=0";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        long[] durations = new long[cursor.getCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Stored minutes become milliseconds: "05" gives 5 minutes, which is 300000 ms,
                // the delay LocationService waits before moving to the next place.
                durations[i] = TimeUnit.MINUTES.toMillis(Long.valueOf(cursor.getString(5)));
                cursor.moveToNext();
            }
            cursor.close();
            return durations;
        }
        cursor.close();
        return durations;
    }

    /**
     * return location Ids for selected locations
     *
     * @return locations Ids
     */
    public int[] getSelectedLocationsIds() {
        // Supplies the id that LocationService broadcasts for each place as it becomes current.
        String selectQuery = "SELECT  * FROM " + Locations.TABLE_NAME + " where "
                + Locations.locationIsDelete + " !=1 and " + Locations.locationIsChecked + " !=0";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        int[] locIds = new int[cursor.getCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Column 0 is the autoincrement _id, stored as an integer, so parseInt reads it
                // directly.
                locIds[i] = Integer.parseInt(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            return locIds;
        }
        cursor.close();
        return locIds;
    }

    /**
     * Method to delete a location from the database based on id
     *
     * @param locId
     */
    public void deleteLocation(String locId) {
        // Removes the row outright, unlike the list queries, which only filter on the delete flag.
        SQLiteDatabase database = this.getReadableDatabase();
        database.delete(Locations.TABLE_NAME, Locations._ID + "=?", new String[]{
                locId
        });
        database.close();
    }

    /**
     * Method to update location allocations of a location to 1 based on
     * selection
     *
     * @param locIds
     * @param checked
     */
    public void updateLocation(String[] locIds, int checked) {
        // Marks the listed ids with the given checked value and sets every other row to 0, so
        // afterwards only these ids can be selected.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Locations.locationIsChecked, checked);
        ContentValues updatevalues = new ContentValues();
        updatevalues.put(Locations.locationIsChecked, 0);
        String updateSet = "";
        // Builds one placeholder per id; for three ids updateSet becomes "?,?,?", and the same
        // locIds array binds both updates.
        for (int i = 0; i < locIds.length; i++) {
            if (i == 0) {
                updateSet = "?";
            } else {
                updateSet += ",?";
            }
        }
        database.update(Locations.TABLE_NAME, values, Locations._ID + " IN(" + updateSet + ")", locIds);
        database.update(Locations.TABLE_NAME, updatevalues, Locations._ID + " NOT IN(" + updateSet + ")",
                locIds);
    }

    /**
     * This method is used to clear selected locations
     */
    public void clearLocations() {
        // Unchecks every row with no WHERE clause. After this, all getSelected arrays are empty
        // until rows are checked again.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Locations.locationIsChecked, 0);
        database.update(Locations.TABLE_NAME, values, null, null);
    }

    /**
     * This method is used to get the location duration for specific location
     * based on id
     *
     * @param locationId
     * @return duration
     */
    public CharSequence getTimerLocation(String locationId) {
        // Stays null when no row has this id. Otherwise it holds the stored text, for example
        // "05", from the last matching row.
        CharSequence duration = null;
        String selectQuery = "SELECT " + Locations.duration + " FROM " + Locations.TABLE_NAME + " where "
                + Locations._ID + " =?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{
                String.valueOf(locationId)
        });
        if (cursor.moveToFirst()) {
            do {
                duration = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return duration;
    }

    /**
     * This method is used to update the duration of a selected location
     *
     * @param durationValue
     * @param locationId
     */
    public void updateTimerLocation(String durationValue, String locationId) {
        // Same padding as insertLocationAddress, so "7" is stored as "07".
        if (durationValue.length() <= 1) {
            durationValue = "0" + durationValue;
        }
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Locations.duration, durationValue);
        database.update(Locations.TABLE_NAME, values, Locations._ID + " = ?", new String[]{
                locationId
        });
    }

    /**
     * This method is used to get the details of a selected location
     *
     * @param locationId
     * @return cursor
     */
    public Cursor getFakeLocations(int locationId) {
        // The int id is joined straight into the SQL. The cursor is returned open, so closing it
        // is left to the caller.
        String selectQuery = "SELECT * FROM " + Locations.TABLE_NAME + " where " + Locations._ID + " ="
                + locationId;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Database tables in SQLite.
     *
     */
    public static final class Locations implements BaseColumns {

        /**
         * Never instantiated; the class only groups the table and column names. _ID comes from
         * BaseColumns.
         */
        private Locations() {
        }

        /**
         * These names appear both in onCreate's schema and in every query and map key above, so
         * renaming one affects all of them.
         */
        public static final String TABLE_NAME = "Locations";
        public static final String locationLat = "location_lat";
        public static final String locationLong = "location_long";
        public static final String locationReference = "location_reference";
        public static final String locationName = "location_name";
        public static final String duration = "location_duration";
        public static final String timeZone = "location_timezone";
        public static final String locationIsChecked = "location_is_checked";
        public static final String locationIsDelete = "location_is_delete";
    }

}
