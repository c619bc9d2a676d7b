/*
 * Base SQLiteOpenHelper whose getSqliteDb wraps the writable database and this helper in a new
 * SQLiteDb on every call; the plain getters are marked deprecated yet still delegate unchanged.
 */
package ru.fensazo.android.db.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbsSQLiteHelper extends SQLiteOpenHelper {

	public AbsSQLiteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public SQLiteDb getSqliteDb() {
		return new SQLiteDb(getWritableDatabase(), this);
	}

	@Override
	@Deprecated
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	@Deprecated
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
}
