/*
 * A checked exception type that adds no fields or constructors.
 */
package ru.fensazo.android.util.iab;

public class IabException extends Exception {}
