package com.lorvalor.com;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvalor.com.database.SqlDatabaseHelper;

/**
 * The application: opens the one writable database that every CRUD class, service and task uses.
 */
public class sPOS extends Application {

    public static SQLiteDatabase database;
    public static DBFunctions dbFunctions;

    @Override
    public void onCreate() {
        super.onCreate();
        database = SqlDatabaseHelper.getInstance(this).getWritableDatabase();
        dbFunctions = new DBFunctions();
    }

    public static class DBFunctions {
        /** The number of rows the query returns. */
        public int count(String sql) {
            Cursor cursor = database.rawQuery(sql, null);
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        /**
         * A row made on this terminal is known by its own row id, as rows from the backend are by
         * the backend's: fills the id column of the rows that have none.
         */
        public void setOwnID(String table, String idColumn, String rowIDColumn) {
            database.execSQL("UPDATE " + table + " SET " + idColumn + " = " + rowIDColumn
                    + " WHERE " + idColumn + " IS NULL");
        }
    }
}
