/*
 * Static shortcut to the shared manager's helper, null until initialized.
 */
package ru.fensazo.android.db;

public class ActiveRecord {

    public static DatabaseHelper getDb() {
        return DatabaseManager.getInstance().getHelper();
    }
}
