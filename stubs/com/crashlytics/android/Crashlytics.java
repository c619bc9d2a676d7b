// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), not served on Maven Central: keeps
// the user and the logged exceptions instead of uploading them.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static String userIdentifier;
    public static String userName;
    public static final List<Throwable> loggedExceptions = new ArrayList<>();

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }
}
