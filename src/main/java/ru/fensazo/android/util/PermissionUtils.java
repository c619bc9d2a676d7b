/*
 * Lists the Android permission names to request: only GET_ACCOUNTS.
 */
package ru.fensazo.android.util;

public class PermissionUtils {
    public static String[] REQUIRED_PERMISSIONS = {
            "android.permission.GET_ACCOUNTS"
    };
}
