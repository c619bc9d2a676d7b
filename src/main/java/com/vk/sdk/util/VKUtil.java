package com.vk.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.annotation.Nullable;

import com.vk.sdk.api.VKParameters;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class with some useful utils methods
 */
public class VKUtil {

    /**
     * Parse query to map, where keys are param names, values are param values
     *
     * @param query Target query
     * @return Map of parameters in query. If query is null, returns null.
     */
    @Nullable
    public static Map<String, String> explodeQueryString(@Nullable String query) {
        if (query == null) {
            return null;
        }
        // Repeated keys overwrite each other, so the last occurrence wins.
        String[] queryParams = query.split("&");
        Map<String, String> output = new HashMap<>(queryParams.length);
        for (String param : queryParams) {
            String[] keyValue = param.split("=", 2);
            output.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return output;
    }

    /**
     * Creates VKParameters object from variadic arguments
     *
     * @param objects key-value paired arguments. key must be String type
     * @return Object, that encapsulate string representation of key-value parameters
     */
    public static VKParameters paramsFrom(Object... objects) {
        return new VKParameters(mapFrom(objects));
    }

    /**
     * Generate MD5 hash of string
     *
     * @param string Source data
     * @return MD5 hash of string
     */
    public static String md5(String string) {
        try {

            // Output is always 32 lowercase hex chars; getBytes() uses the platform default
            // charset.
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte m : messageDigest) {
                // Masking with 0xFF stops sign extension. Byte -1 would otherwise give "ffffffff"
                // instead of "ff".
                String h = Integer.toHexString(0xFF & m);
                // Pads single digits, e.g. 0x0A gives "a", stored as "0a", keeping two chars per
                // byte.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Callers get an empty string rather than an exception if MD5 is unavailable.
            return "";
        }
    }

    /**
     * Check if application with specified package name is installed
     *
     * @param context     Context
     * @param packageName Target package name
     * @return True, if application with specified package name is installed. False otherwise.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any installed package is found; the lookup only has to succeed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static String getHost(String url) {
        if (url == null || url.length() == 0)
            return "";
        // Without a scheme the host is taken from the start of the string.
        int doubleslash = url.indexOf("//");
        if (doubleslash == -1)
            doubleslash = 0;
        else
            doubleslash += 2;
        int end = url.indexOf('/', doubleslash);
        end = end >= 0 ? end : url.length();
        int port = url.indexOf(':', doubleslash);
        end = (port > 0 && port < end) ? port : end;
        return url.substring(doubleslash, end);
    }

    public static String[] getCertificateFingerprint(Context context, String packageName) {
        // Stays null when context or its PackageManager is null, and on any failure.
        String result[] = null;
        try {
            if (context != null && context.getPackageManager() != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                result = new String[packageInfo.signatures.length];
                int hashIndex = 0;
                for (Signature signature : packageInfo.signatures) {
                    // "SHA" is SHA-1, so each entry is 20 bytes, giving 40 uppercase hex chars.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    byte[] cert = md.digest();
                    result[hashIndex++] = toHex(cert);
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static boolean isIntentAvailable(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as startActivity
        // requires.
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int resultNum = resInfos.size();
        return resultNum > 0;
    }

    public static String toHex(byte[] bytes) {
        // Signum 1 reads the bytes as unsigned, so no minus sign appears.
        BigInteger bigInt = new BigInteger(1, bytes);
        // Width is twice the byte count, keeping leading zeros, e.g. {0x00, 0x0F} gives "000F".
        return String.format("%0" + (bytes.length << 1) + "X", bigInt);
    }

    public static Map<String, Object> mapFrom(Object... objects) {
        // Arguments are read as key, value pairs. A trailing unpaired argument is ignored.
        Map<String, Object> output = new LinkedHashMap<>(objects.length / 2);
        for (int i = 0; i + 1 < objects.length; i += 2) {
            // Pairs with a null part or a non-String key are dropped. A repeated key keeps its
            // last value.
            if (objects[i] != null && objects[i + 1] != null && objects[i] instanceof String) {
                output.put((String) objects[i], objects[i + 1]);
            }
        }
        return output;
    }

    /**
     * Fetches the application name for the given context.
     *
     * @param context
     * @return The application name, if found; null otherwise.
     */
    public static String getApplicationName(Context context) {
        try {
            final Context appContext = context.getApplicationContext();
            final PackageManager packageManager = appContext.getPackageManager();

            final ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : "(unknown)");
        } catch (final Exception ex) {
            // Any lookup failure yields null, not "(unknown)".
            return null;
        }
    }
}
