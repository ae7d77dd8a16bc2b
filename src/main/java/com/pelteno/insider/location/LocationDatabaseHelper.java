/*
 * Keeps geofences in a local SQLite table with one row per identifier, holding a radius,
 * coordinates, an entered flag and an active flag. populateLocation syncs the table to a server
 * list by mark and sweep: every row is marked inactive, each listed identifier is inserted or
 * reactivated, and rows still inactive are deleted. doEnter and doExit flip the entered flag, and
 * getAllLocations reads the rows back as LocationModel objects. Each write opens the writable
 * database and closes it again.
 */
package com.pelteno.insider.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelteno.insider.Insider;
import com.pelteno.insider.models.LocationModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDatabaseHelper extends SQLiteOpenHelper {

    private String TABLE_LOCATION = "location";

    /**
     * These CREATE INDEX statements lack IF NOT EXISTS, yet they can run again from onUpgrade and
     * onDowngrade because dropping the table also drops its indexes.
     */
    private final String createIsEnteredIndex = "CREATE INDEX isenteredindex ON location(is_entered)";
    private final String createIdentifierIndex = "CREATE INDEX identifierindex ON location(identifier)";

    private String createLocationTable = "create table if not exists " + TABLE_LOCATION + " (id integer primary key autoincrement, "
            + "identifier text,is_entered integer,active integer,radius integer,latitude real,longitude real)";
    /**
     * The columns checkLocation fetches; id and active are left out because only the row's
     * existence is tested.
     */
    private final String[] COLUMNS = {"identifier", "is_entered", "radius", "latitude", "longitude"};

    public LocationDatabaseHelper(Context context) {
        // Schema version 1; any version change runs onUpgrade or onDowngrade, and both discard all
        // stored rows and rebuild the table.
        super(context, "insiderLocationDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(createLocationTable);
            db.execSQL(createIsEnteredIndex);
            db.execSQL(createIdentifierIndex);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
            onCreate(db);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
            onCreate(db);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void addLocation(String identifier, int radius, double lat, double lng) {
        try {
            // An existing identifier is only reactivated; its radius, coordinates and is_entered
            // keep their stored values.
            if (!checkLocation(identifier)) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("identifier", identifier);
                values.put("is_entered", 0);
                values.put("active", 1);
                values.put("radius", radius);
                values.put("latitude", lat);
                values.put("longitude", lng);
                db.insert(TABLE_LOCATION, null, values);
                db.close();
            } else {
                executeSql("UPDATE " + TABLE_LOCATION + " SET active = 1 WHERE identifier = ?", new Object[]{identifier});
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void populateLocation(JSONArray jsonArray) {
        // A null array returns at once; an empty one skips the mark step, so stored rows stay as
        // they are instead of being cleared.
        if (jsonArray == null) return;
        try {
            int size = jsonArray.length();

            if (size > 0) {
                // Mark step. With rows A and B stored and [B, C] received, both rows go to 0, then
                // B is set back to 1 and C is inserted with 1, so the delete below removes only A.
                executeSql("UPDATE " + TABLE_LOCATION + " SET active = 0 WHERE active = 1");

                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The getters throw on a missing or mistyped key; the outer catch then ends
                    // the loop and skips the sweep, leaving rows not yet reached marked inactive
                    // but undeleted.
                    addLocation(jsonObject.getString("identifier"), jsonObject.getInt("radius"), jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
                }

                // Sweep step: whatever was not reactivated or inserted by the loop is removed.
                executeSql("DELETE FROM " + TABLE_LOCATION + " WHERE active = 0");
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void doExit(String identifier) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("UPDATE ");
            stringBuilder.append(TABLE_LOCATION);
            stringBuilder.append(" SET is_entered = 0");
            stringBuilder.append(" WHERE identifier = ?");
            executeSql(stringBuilder.toString(), new Object[]{identifier});
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void doEnter(String identifier) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("UPDATE ");
            stringBuilder.append(TABLE_LOCATION);
            stringBuilder.append(" SET is_entered = 1");
            stringBuilder.append(" WHERE identifier = ?");
            executeSql(stringBuilder.toString(), new Object[]{identifier});
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * The SQL text is run exactly as given; unlike the private overload, this one binds no
     * arguments.
     */
    public void executeSql(String sql) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    // Runs a statement with bound arguments instead of values spliced into the SQL text.
    private void executeSql(String sql, Object[] bindArgs) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, bindArgs);
            db.close();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Rows are returned whether active or not, and the list is empty when the table is empty or
     * reading fails.
     */
    public ArrayList<LocationModel> getAllLocations() {
        ArrayList<LocationModel> locationModelList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_LOCATION, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        LocationModel locationModel = new LocationModel();
                        locationModel.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
                        locationModel.setIsEntered(cursor.getInt(cursor.getColumnIndex("is_entered")));
                        locationModel.setRadius(cursor.getInt(cursor.getColumnIndex("radius")));
                        locationModel.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        locationModel.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        locationModelList.add(locationModel);
                    }
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return locationModelList;
    }

    public boolean checkLocation(String identifier) {
        boolean isLocationAvailable = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // LIMIT 1 is appended to the selection, which works because the WHERE clause ends the
            // built query; one row is enough to prove the identifier exists.
            Cursor cursor = db.query(TABLE_LOCATION, COLUMNS, "identifier = ? LIMIT 1", new String[]{identifier}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isLocationAvailable = true;
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        // Any error yields false, so addLocation would then attempt an insert rather than an
        // update.
        return isLocationAvailable;
    }

}
