/*
 * Keeps app settings as key-value text in the SQLite table preferences, with columns key and
 * value, behind static helpers. Ints, longs and booleans are stored as their string form and
 * objects as Gson JSON, and the getters turn them back. The database opens in the static
 * initializer, and getDatabase reopens it whenever settingsId is not 1. A missing key reads as
 * null, which getBoolean, getInt and getObject turn into false, the caller's default or null.
 */
package ru.fensazo.android.api;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.api.download.SQLiteSettings;
import ru.fensazo.android.db.persistence.SQLiteDb;

public class SharedPreferencesAPI {

    public static SQLiteDb database = null;
    /**
     * Set to 1 once initDatabase has opened the database; any other value makes getDatabase open
     * it again.
     */
    public static long settingsId = 0;

    static {
        initDatabase();
    }

    public static void initDatabase() {
        database = new SQLiteSettings(BaseFensazoApp.getAppContext(),1).getSqliteDb();
        settingsId = 1;
    }

    public static SQLiteDb getDatabase() {
        if (settingsId != 1) initDatabase();
        return database;
    }


    public static void putInt(String key, int value)
    {
        putValue(key, Integer.toString(value));
    }

    public static String getString(String key) {
        return readValue(key);
    }

    public static void putLong(String key, long value) {
        putValue(key, Long.toString(value));
    }

    public static void putString(String key, String value)
    {
        putValue(key, value);
    }

    public static void putBoolean(String key, boolean value)
    {
        putValue(key, Boolean.toString(value));
    }

    public static void remove(String key) {
        getDatabase().delete("preferences", "key = ?", new String[]{key});
    }

    /**
     * Missing or empty gives false; any other text except "true" in any letter case also gives
     * false.
     */
    public static boolean getBoolean(String key)
    {
        String value = readValue(key);
        if (value==null||value.isEmpty()) return false;
        return Boolean.parseBoolean(value);
    }

    /**
     * Missing or empty gives defValue; stored non-numeric text makes parseInt throw
     * NumberFormatException.
     */
    public static int getInt(String key, int defValue) {
        String value = readValue(key);
        if (value==null||value.isEmpty()) return defValue;
        return Integer.parseInt(value);
    }

    public static Set<String> getStringSet(String key) {
        String value = readValue(key);
        // Splits on a comma followed by one whitespace character, so "a, b, c" gives {a, b, c}
        // while "a,b" stays one element.
        String[] array = value.split(",\\s");
        return new HashSet<String>(Arrays.asList(array));
    }

    public static void clear() {
        getDatabase().execSql("delete from preferences");
    }

    /**
     * A key stored with an empty value counts as absent.
     */
    public static boolean contains(String key) {
        String value = readValue(key);
        return value!=null && !value.isEmpty();
    }

    public static void putObject(String key, Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        putValue(key, json);
    }

    public static void putValue(String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        // Updates the row for key and inserts one only when the update matched no row.
        if (getDatabase().update("preferences", contentValues, "key = ?", new String[]{key})==0)
            getDatabase().insertOrReplace("preferences", contentValues);
    }

    /**
     * Returns the value of the first matching row, or null; any exception is printed and also
     * yields null, so a read error looks like a missing key.
     */
    public static String readValue(String key) {
        try {
            Cursor cursor = getDatabase().query("preferences", new String[]{"value"}, "key = ?", new String[]{key});
            String value = null;
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T getObject(String key, Class<T> clazz)
    {
        Gson gson = new Gson();
        String json = readValue(key);

        if (json != null) {
            return gson.fromJson(json, clazz);
        } else {
            return null;
        }
    }

    /**
     * Takes a Type so generic values such as lists can be read back; the same null rule applies as
     * in the Class variant.
     */
    public static <T> T getObject(String key, Type type) {
        Gson gson = new Gson();
        String json = readValue(key);

        if (json != null) {
            return gson.fromJson(json, type);
        } else {
            return null;
        }
    }

}
