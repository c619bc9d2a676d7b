/*
 * Lazily created process-wide holder of one DatabaseHelper. initHelper acquires it from OrmLite's
 * OpenHelperManager, getHelper returns it (null before init or after release), and releaseHelper
 * gives it back.
 */
package ru.fensazo.android.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseManager {
    static public volatile DatabaseManager instance;

    static public DatabaseManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two managers.
            synchronized (DatabaseManager.class) {
                if (instance == null)
                    instance = new DatabaseManager();
            }
        }
        return instance;
    }

    public DatabaseHelper helper;

    public void initHelper(Context context) {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    /**
     * The helper field is cleared after release, so a later initHelper acquires the helper again.
     */
    public void releaseHelper() {
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }


    public DatabaseHelper getHelper() {
        return helper;
    }
}
