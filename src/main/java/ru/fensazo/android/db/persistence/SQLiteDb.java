/*
 * Each method forwards to the wrapped SQLiteDatabase; the query methods pass no grouping, having
 * or ordering, so row order is whatever SQLite returns.
 */
package ru.fensazo.android.db.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Thin wrapper around one SQLiteDatabase.
 */
public class SQLiteDb {
    public SQLiteDatabase database;
    public final AbsSQLiteHelper helper;

    public SQLiteDb(SQLiteDatabase database, AbsSQLiteHelper helper) {
        this.database = database;
        this.helper = helper;
    }

    public Cursor query(String table, String[] columns, String where, String[] args) {
        return database.query(table, columns, where, args, null, null, null);
    }

    public Cursor queryIds(String table, String where, String[] args) {
        // Only the _id column is fetched.
        return database.query(table, new String[]{ BaseColumns._ID }, where, args, null, null, null);
    }

    public Cursor queryAll(String table, String where, String[] args) {
        // A null column list selects every column.
        return database.query(table, null, where, args, null, null, null);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return database.update(table, values, where, args);
    }

    public long insert(String table, ContentValues values) {
        // Unlike insert, insertOrThrow raises SQLException on failure instead of returning -1.
        return database.insertOrThrow(table, null, values);
    }

    public long insertOrReplace(String table, ContentValues values) {
        // A row that violates a unique or primary key constraint is deleted and replaced by the
        // new values.
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(String table, String where, String[] args) {
        // Returns the number of rows removed; a null where clause deletes every row.
        return database.delete(table, where, args);
    }

    public void execSql(String sql) {
        database.execSQL(sql);
    }
}
