package ru.fensazo.android.radio.player;

/**
 * Declares no members; status values are compared as plain strings elsewhere.
 */
public class PlaybackStatus {
}
