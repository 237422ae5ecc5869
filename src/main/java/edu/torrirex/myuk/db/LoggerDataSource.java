/*
 * Stores, lists and deletes log rows in the local SQLite table. Each public method opens a
 * writable database through LoggerDBOpenHelper, runs its work inside a transaction and closes the
 * handle before returning, so no connection is held between calls. addLog writes an AndroidLog as
 * a new row. getAll maps every row back into AndroidLog objects with their row id set. deleteLog
 * removes one row by that id.
 */
package edu.torrirex.myuk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import edu.torrirex.myuk.db.LoggerContract.LogEntry;
import edu.torrirex.myuk.model.AndroidLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoggerDataSource {
    LoggerDBOpenHelper mDbHelper;
    Context mContext;

    /**
     * Projection used by getAll. logToAndroidLog looks up each column by name, so the order here
     * does not matter.
     */
    private String[] allColumns = { LogEntry._ID, LogEntry.COLUMN_TYPE, LogEntry.COLUMN_USERID,
            LogEntry.COLUMN_PAYLOAD, LogEntry.COLUMN_UK_DEVICE_TOKEN, LogEntry.COLUMN_DEVICE_TOKEN,
            LogEntry.COLUMN_CREATED, LogEntry.COLUMN_HARDWARE_VERSION, LogEntry.COLUMN_OS_VERSION, LogEntry.COLUMN_APP_VERSION };

    public LoggerDataSource(Context ctx) {
        mDbHelper = new LoggerDBOpenHelper(ctx);
        mContext = ctx;
    }

    public SQLiteDatabase open() {
        return mDbHelper.getWritableDatabase();
    }

    public void close(SQLiteDatabase db) {
        db.close();
    }

    /**
     * A log whose id is nonzero is treated as already having a row and is not inserted again. A
     * fresh AndroidLog has id 0, and SQLite gives the new row an autoincremented id.
     */
    public void addLog(AndroidLog log) {
        SQLiteDatabase db = open();
        db.beginTransaction();

        if (log.getId() != 0) {
            // already stored: keep it once
            db.endTransaction();
            close(db);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(LogEntry.COLUMN_TYPE, log.getType());
        values.put(LogEntry.COLUMN_USERID, log.getUserId());
        values.put(LogEntry.COLUMN_PAYLOAD, log.getPayload());
        values.put(LogEntry.COLUMN_UK_DEVICE_TOKEN, log.getUkDeviceToken());
        values.put(LogEntry.COLUMN_DEVICE_TOKEN, log.getDeviceToken());
        // Stored as epoch milliseconds, so getCreated() must be non-null here or getTime throws.
        values.put(LogEntry.COLUMN_CREATED, log.getCreated().getTime());
        values.put(LogEntry.COLUMN_HARDWARE_VERSION, log.getHardwareVersion());
        values.put(LogEntry.COLUMN_OS_VERSION, log.getOsVersion());
        values.put(LogEntry.COLUMN_APP_VERSION, log.getAppVersion());

        // The row id that insert returns is not copied back into the log object.
        db.insert(LogEntry.TABLE_NAME, null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        close(db);
    }

    public List<AndroidLog> getAll() {
        SQLiteDatabase db = open();
        db.beginTransaction();

        Cursor cursor = db.query(LogEntry.TABLE_NAME, allColumns, null, null, null, null, null);
        List<AndroidLog> logs = logToAndroidLog(cursor);
        cursor.close();

        db.setTransactionSuccessful();
        db.endTransaction();
        close(db);

        return logs;
    }

    /**
     * Returns true only when exactly one row matched the id. An unknown id deletes nothing and
     * returns false.
     */
    public boolean deleteLog(long id) {
        SQLiteDatabase db = open();
        db.beginTransaction();
        int ret = db.delete(LogEntry.TABLE_NAME, LogEntry._ID + "=" + id, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        close(db);

        return ret == 1;
    }

    private List<AndroidLog> logToAndroidLog(Cursor cursor) {
        List<AndroidLog> logs = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext visits each row once. An empty
        // result yields an empty list, never null.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AndroidLog log = new AndroidLog();
                log.setId(cursor.getLong(cursor.getColumnIndex(LogEntry._ID)));
                log.setUkDeviceToken(cursor.getString(cursor.getColumnIndex(LogEntry.COLUMN_UK_DEVICE_TOKEN)));
                log.setDeviceToken(cursor.getString(cursor.getColumnIndex(LogEntry.COLUMN_DEVICE_TOKEN)));
                log.setCreated(new Date(cursor.getLong(cursor.getColumnIndex(LogEntry.COLUMN_CREATED))));
                log.setHardwareVersion(cursor.getString(cursor.getColumnIndex(LogEntry.COLUMN_HARDWARE_VERSION)));
                log.setOsVersion(cursor.getString(cursor.getColumnIndex(LogEntry.COLUMN_OS_VERSION)));
                log.setAppVersion(cursor.getString(cursor.getColumnIndex(LogEntry.COLUMN_APP_VERSION)));
                log.setUserId(cursor.getString(cursor.getColumnIndex(LogEntry.COLUMN_USERID)));
                log.setType(cursor.getString(cursor.getColumnIndex(LogEntry.COLUMN_TYPE)));
                log.setPayload(cursor.getString(cursor.getColumnIndex(LogEntry.COLUMN_PAYLOAD)));
                logs.add(log);
            }
        }

        return logs;
    }
}
