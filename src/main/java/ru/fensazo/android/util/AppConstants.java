/*
 * Declares an empty class in the util package with no members.
 */
package ru.fensazo.android.util;

public class AppConstants {
}
