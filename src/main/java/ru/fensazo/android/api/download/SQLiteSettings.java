/*
 * Per-user settings database with a single key/value preferences table, named like the issues
 * database but with "_settings_" inserted; for example, package a.b and user 42 give
 * a_b_settings_42_1.
 */
package ru.fensazo.android.api.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.fensazo.android.db.persistence.AbsSQLiteHelper;

public class SQLiteSettings extends AbsSQLiteHelper {
    public SQLiteSettings(final Context context, final long user_id){
        super(context, context.getPackageName().replace(".", "_") + "_settings_" + user_id + "_" +  "1", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE preferences (_id INTEGER AUTO INCREMENT, key TEXT, value TEXT); ");
        // Uniqueness covers _id and key together, so the same key may occur in several rows whose
        // _id values differ.
        db.execSQL(" CREATE UNIQUE INDEX secnereferp ON preferences (_id, key);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(" ALTER TABLE preferences (_id INTEGER AUTO INCREMENT, key TEXT, value TEXT); ");
        db.execSQL(" CREATE UNIQUE INDEX secnereferp ON preferences (_id, key);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
