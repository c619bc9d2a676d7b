/*
 * Declares an empty public class with no fields or methods.
 */
package ru.fensazo.android.util.iab;

public class Security {
}
