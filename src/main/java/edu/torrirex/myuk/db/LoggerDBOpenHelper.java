/*
 * Creates and versions the local SQLite file that holds log rows. SQLiteOpenHelper calls onCreate
 * the first time the file is opened and calls onUpgrade when DATABASE_VERSION is higher than the
 * stored version. LoggerDataSource gets all of its database handles through this class.
 */
package edu.torrirex.myuk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import edu.torrirex.myuk.db.LoggerContract.LogEntry;

public class LoggerDBOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "logger.db";
    /**
     * Raising this number makes the next open run onUpgrade.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + LogEntry.TABLE_NAME;

    private static final String TABLE_CREATE =
                    "CREATE TABLE " + LogEntry.TABLE_NAME + " (" +
                    LogEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    LogEntry.COLUMN_TYPE + " TEXT, " +
                    LogEntry.COLUMN_USERID + " TEXT, " +
                    LogEntry.COLUMN_PAYLOAD + " TEXT, " +
                    LogEntry.COLUMN_UK_DEVICE_TOKEN + " TEXT, " +
                    LogEntry.COLUMN_DEVICE_TOKEN + " TEXT, " +
                    LogEntry.COLUMN_CREATED + " INTEGER, " +
                    LogEntry.COLUMN_HARDWARE_VERSION + " TEXT, " +
                    LogEntry.COLUMN_OS_VERSION + " TEXT, " +
                    LogEntry.COLUMN_APP_VERSION +
                    ")";

    public LoggerDBOpenHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DELETE_ENTRIES);
        onCreate(db);
    }
}
