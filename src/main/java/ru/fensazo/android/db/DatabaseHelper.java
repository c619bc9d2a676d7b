/*
 * Opens the OrmLite-managed SQLite file "cached.db", which holds two tables: one for
 * CategoryObject and one for PlayListItemLastPosition. Each DAO getter builds its DAO on first use
 * and keeps it in a field. close clears both fields, so a later getter builds the DAO again.
 * onCreate runs for a new file; onUpgrade runs when the stored version is lower than
 * DATABASE_VERSION and drops and recreates both tables, so every stored row is lost on a version
 * change.
 */
package ru.fensazo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.mediaplayer.PlayListItemLastPosition;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this value makes the next open run onUpgrade, which empties both tables.
     */
    private static final int DATABASE_VERSION = 16;

    public Dao<CategoryObject, Integer> categoryDao = null;
    public Dao<PlayListItemLastPosition, Integer> playListItemDao = null;

    public DatabaseHelper(Context context) {
        super(context, "cached.db", null, DATABASE_VERSION);
    }

    public Dao<CategoryObject, Integer> getCategoryDao() throws SQLException {
        if (categoryDao == null) {
            categoryDao = getDao(CategoryObject.class);
        }
        return categoryDao;
    }

    public Dao<PlayListItemLastPosition, Integer> getPlayListItemDao() throws SQLException {
        if (playListItemDao == null) {
            playListItemDao = getDao(PlayListItemLastPosition.class);
        }
        return playListItemDao;
    }

    @Override
    public void close() {
        super.close();
        categoryDao = null;
        playListItemDao = null;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, CategoryObject.class);
            TableUtils.createTable(connectionSource, PlayListItemLastPosition.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrowing makes opening the database fail rather than continue without the tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // The true flag ignores errors, so a table that is already absent does not abort the
            // upgrade.
            TableUtils.dropTable(connectionSource, CategoryObject.class, true);
            TableUtils.createTable(connectionSource, CategoryObject.class);
            // after we drop the old databases, we create the new ones
            TableUtils.dropTable(connectionSource, PlayListItemLastPosition.class, true);
            TableUtils.createTable(connectionSource, PlayListItemLastPosition.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }
}
