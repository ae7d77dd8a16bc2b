/*
 * Keeps experiments in a SQLite table, one row per inserted experiment, with its per-key objects
 * JSON stored as text. The parser uses doesExperimentExist, addExperiment, deleteExperiments and
 * clearLowerVersions to keep the table in line with the server. getAllExperiments rebuilds a map
 * from key to ExperimentModel list for the current app version. updateExperimentAsShown and
 * getShownExperiments keep the shown flag and copy it into ExperimentFactory's static maps. Every
 * method logs its exceptions rather than throwing them.
 */
package com.pelteno.insider.experiments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentDatabaseHelper extends SQLiteOpenHelper {
    // Table Name
    private final String TABLE_EXPERIMENTS = "experiments";

    // Experiment Table Columns names
    private final String KEY_EXPERIMENT_ID = "id";
    /**
     * This is the experiment's own id, separate from the "id" primary key; every lookup, update
     * and delete filters on it.
     */
    private final String KEY_EXPERIMENT_EXPERIMENT_ID = "experiment_id";
    private final String KEY_EXPERIMENT_VARIANT_ID = "variant_id";
    private final String KEY_EXPERIMENT_ACTIVE = "active";
    private final String KEY_EXPERIMENT_APP_VERSION = "app_version";
    /**
     * JSON text whose keys each map to an array of object JSON; createListOfMaps reads it back key
     * by key.
     */
    private final String KEY_EXPERIMENT_OBJECTS = "objects";
    /**
     * Holds 1 once the experiment has been shown; getShownExperiments reads only rows where it
     * equals 1.
     */
    private final String IS_SHOWN = "is_shown";

    private Context mContext;

    public ExperimentDatabaseHelper(Context context) {
        // Schema version 5. Any version change runs onUpgrade or onDowngrade, which drop the
        // table, so all stored experiments are lost and must be fetched again.
        super(context, "experimentsDatabase", null, 5);
        mContext = context;
    }

    /**
     * The two indexes cover experiment_id and app_version, the columns used in the WHERE clauses
     * below.
     */
    public void onCreate(SQLiteDatabase db) {
        try {
            String CREATE_EXPERIMENTS_TABLE = "CREATE TABLE " + TABLE_EXPERIMENTS +
                    "(" +
                    KEY_EXPERIMENT_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                    KEY_EXPERIMENT_EXPERIMENT_ID + " INTEGER," +
                    KEY_EXPERIMENT_VARIANT_ID + " INTEGER," +
                    KEY_EXPERIMENT_APP_VERSION + " TEXT," +
                    KEY_EXPERIMENT_OBJECTS + " TEXT," +
                    KEY_EXPERIMENT_ACTIVE + " TEXT," +
                    IS_SHOWN + " INTEGER" +
                    ")";
            db.execSQL(CREATE_EXPERIMENTS_TABLE);
            String CREATE_EXPERIMENT_ID_INDEX = String.format("CREATE INDEX experimentidindex ON %s(%s)", TABLE_EXPERIMENTS, KEY_EXPERIMENT_EXPERIMENT_ID);
            db.execSQL(CREATE_EXPERIMENT_ID_INDEX);
            String CREATE_APP_VERSION_INDEX = String.format("CREATE INDEX appversionindex ON %s(%s)", TABLE_EXPERIMENTS, KEY_EXPERIMENT_APP_VERSION);
            db.execSQL(CREATE_APP_VERSION_INDEX);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Drops and recreates the table instead of migrating it, the same as onUpgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPERIMENTS);
            onCreate(db);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPERIMENTS);
            onCreate(db);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }


    /**
     * Sets the flag on every row with this experiment_id, whatever its variant or app version.
     */
    public void updateExperimentAsShown(int experimentId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put(IS_SHOWN, 1);
                db.update(TABLE_EXPERIMENTS, cv, KEY_EXPERIMENT_EXPERIMENT_ID + "=" + experimentId, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Fills ExperimentFactory's static maps from shown rows of the current app version, reading at
     * most 200 rows. For example, a row with experiment_id 7, variant_id 2 and is_shown 1 adds
     * viewMap "7"->1 and variantMatcher 7->2.
     */
    public void getShownExperiments() {
        try {
            String GET_ALL_POSTS = String.format("SELECT * FROM %s WHERE %s=? LIMIT 200", TABLE_EXPERIMENTS, KEY_EXPERIMENT_APP_VERSION);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(GET_ALL_POSTS, new String[]{String.valueOf(StaticUtils.getAppVersion(mContext))});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getInt(cursor.getColumnIndex(IS_SHOWN)) == 1) {
                            ExperimentFactory.viewMap.put(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_EXPERIMENT_EXPERIMENT_ID))), 1);
                            ExperimentFactory.variantMatcher.put(cursor.getInt(cursor.getColumnIndex(KEY_EXPERIMENT_EXPERIMENT_ID)),
                                    cursor.getInt(cursor.getColumnIndex(KEY_EXPERIMENT_VARIANT_ID)));
                        }
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public boolean doesExperimentExist(int experimentId) {
        // Starts as true, so if the query fails the experiment counts as existing and the parser
        // skips inserting it.
        boolean doesExperimentExist = true;
        try {
            String DOES_EXPERIMENT_EXIST = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_EXPERIMENTS, KEY_EXPERIMENT_EXPERIMENT_ID);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(DOES_EXPERIMENT_EXIST, new String[]{String.valueOf(experimentId)});
            doesExperimentExist = cursor.getCount() != 0;
            cursor.close();
            db.close();
            return doesExperimentExist;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return doesExperimentExist;
    }

    /**
     * Merges one stored row into the map. For each key in the row's objects JSON, it appends one
     * converted ExperimentModel per array element to that key's list. Rows that share a key
     * therefore accumulate in a single list: two rows each holding one "Main" element give "Main"
     * a list of two.
     */
    private void createListOfMaps(ExperimentLoadModel experimentModel, HashMap<String, ArrayList<ExperimentModel>> experimentListMap) {
        try {
            JSONObject receivedJson = new JSONObject(experimentModel.getReceivedExperiment());
            Iterator<String> iter = receivedJson.keys();
            ArrayList<ExperimentModel> experimentModelList;
            if (iter == null || !iter.hasNext()) {
                return;
            }

            while (iter.hasNext()) {
                String activityKey = iter.next();
                if (experimentListMap.containsKey(activityKey)) {
                    experimentModelList = experimentListMap.get(activityKey);
                } else {
                    experimentModelList = new ArrayList<>();
                }
                // If the value is not an array this throws, and the remaining keys of this row are
                // skipped by the catch.
                JSONArray jsonArray = receivedJson.getJSONArray(activityKey);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        experimentModelList.add(ExperimentUtils.experimentModelConverter(experimentModel.getExperimentId(), experimentModel.getVariantId(), jsonArray.getJSONObject(i)));
                    }
                }
                experimentListMap.put(activityKey, experimentModelList);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * GROUP BY visits each distinct app_version once. Versions are compared part by part, as
     * numbers where both parts are numbers, and only the lower versions are deleted.
     */
    public void clearLowerVersions() {
        try {
            String groupByQuery = "SELECT * FROM " + TABLE_EXPERIMENTS + " GROUP BY " + KEY_EXPERIMENT_APP_VERSION;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(groupByQuery, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String appVersion = cursor.getString(cursor.getColumnIndex(KEY_EXPERIMENT_APP_VERSION));
                            if (compareVersions(appVersion, StaticUtils.getAppVersion(mContext)) < 0) {
                                deleteExperimentsByAppVersion(appVersion);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /** Orders dotted versions part by part, so that 9.2 comes before 10.0. */
    private static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            String a = i < firstParts.length ? firstParts[i] : "0", b = i < secondParts.length ? secondParts[i] : "0";
            int order = a.matches("\\d+") && b.matches("\\d+") ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    /**
     * Returns a map from key to models for the current app version, built from at most 200 rows.
     * It is never null and is empty when there are no rows or the query fails.
     */
    public HashMap<String, ArrayList<ExperimentModel>> getAllExperiments() {
        HashMap<String, ArrayList<ExperimentModel>> experimentListMap = new HashMap<>();
        try {
            String GET_ALL_POSTS = String.format("SELECT * FROM %s WHERE %s=? LIMIT 200", TABLE_EXPERIMENTS, KEY_EXPERIMENT_APP_VERSION);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(GET_ALL_POSTS, new String[]{String.valueOf(StaticUtils.getAppVersion(mContext))});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows that the converter returns null for are skipped.
                        ExperimentLoadModel experimentModel = ExperimentUtils.experimentModelConverterForBulkCursor(cursor);
                        if (experimentModel != null) {
                            createListOfMaps(experimentModel, experimentListMap);
                        }
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return experimentListMap;
    }

    /**
     * Deletes only rows; unlike deleteExperiments, no saved files are removed.
     */
    public void deleteExperimentsByAppVersion(String appVersion) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete(TABLE_EXPERIMENTS, KEY_EXPERIMENT_APP_VERSION + "=?", new String[]{String.valueOf(appVersion)});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Deletes the rows for this id across all versions and variants. The file deletion then runs
     * after the transaction ends, whether or not the delete committed.
     */
    public void deleteExperiments(Context context, int experimentId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();

            try {
                db.delete(TABLE_EXPERIMENTS, KEY_EXPERIMENT_EXPERIMENT_ID + "=?", new String[]{String.valueOf(experimentId)});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                db.endTransaction();
            }

            StaticUtils.deleteExperimentFiles(context, experimentId);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * insertOrThrow makes a failed insert throw, so setTransactionSuccessful is skipped and the
     * transaction rolls back. The active flag is stored as the text "true" or "false".
     */
    public void addExperiment(ExperimentLoadModel experimentLoadModel, int defaultIsShown) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues insertExperiment = new ContentValues();
                insertExperiment.put("active", experimentLoadModel.isActive() ? "true" : "false");
                insertExperiment.put(KEY_EXPERIMENT_EXPERIMENT_ID, experimentLoadModel.getExperimentId());
                insertExperiment.put(KEY_EXPERIMENT_VARIANT_ID, experimentLoadModel.getVariantId());
                insertExperiment.put(KEY_EXPERIMENT_APP_VERSION, experimentLoadModel.getAppVersion());
                insertExperiment.put(KEY_EXPERIMENT_OBJECTS, experimentLoadModel.getReceivedExperiment());
                insertExperiment.put(IS_SHOWN, defaultIsShown);

                db.insertOrThrow(TABLE_EXPERIMENTS, null, insertExperiment);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
