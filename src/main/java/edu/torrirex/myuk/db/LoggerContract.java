/*
 * Names the logs table and its columns in one place, so the schema in LoggerDBOpenHelper and the
 * queries in LoggerDataSource stay in step. LogEntry also inherits the _ID primary-key column name
 * from BaseColumns.
 */
package edu.torrirex.myuk.db;

import android.provider.BaseColumns;

public class LoggerContract {
    public LoggerContract() {}

    public static abstract class LogEntry implements BaseColumns {
        public static final String TABLE_NAME = "logs";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_USERID = "userid";
        public static final String COLUMN_PAYLOAD = "payload";
        public static final String COLUMN_UK_DEVICE_TOKEN = "ukdevicetoken";
        public static final String COLUMN_DEVICE_TOKEN = "devicetoken";
        /**
         * Holds epoch milliseconds, not a formatted date.
         */
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_HARDWARE_VERSION = "hardwareversion";
        public static final String COLUMN_OS_VERSION = "osversion";
        public static final String COLUMN_APP_VERSION = "appversion";
    }
}
