/*
 * SQLite helper for a per-user database storing issues and articles as text, keyed by external id
 * and user id. The database name is the package name with dots turned into underscores, then the
 * user id and "1"; for example, package a.b and user 42 give a_b_42_1, at schema version 1.
 */
package ru.fensazo.android.api.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.fensazo.android.db.persistence.AbsSQLiteHelper;

public class SQLite extends AbsSQLiteHelper{
    public SQLite(final Context context, final long user_id){
        super(context, context.getPackageName().replace(".", "_") + "_" + user_id + "_" +  "1", 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE issues (_id INTEGER AUTO INCREMENT, extId INTEGER, issue TEXT, user_id INTEGER, toc TEXT, offline INTEGER DEFAULT 0); ");
        // Two issue rows with the same non-null extId and user_id pair cannot coexist, and a plain
        // insert of a duplicate fails.
        db.execSQL(" CREATE UNIQUE INDEX seussi ON issues (extId, user_id);");

        db.execSQL(" CREATE TABLE articles (_id INTEGER AUTO INCREMENT,extId INTEGER,user_id INTEGER,article TEXT); ");
        // The same pair rule applies to articles, so each user stores an external article id once.
        db.execSQL(" CREATE UNIQUE INDEX selcitra ON articles (extId, user_id);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(" ALTER TABLE issues (_id INTEGER AUTO INCREMENT, extId INTEGER, issue TEXT, user_id INTEGER, toc TEXT, offline INTEGER DEFAULT 0); ");
        db.execSQL(" CREATE UNIQUE INDEX seussi ON issues (extId, user_id);");

        db.execSQL(" ALTER TABLE articles (_id INTEGER AUTO INCREMENT,extId INTEGER,user_id INTEGER,article TEXT); ");
        db.execSQL(" CREATE UNIQUE INDEX selcitra ON articles (extId, user_id);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
