package ru.fensazo.android;

public final class BuildConfig {
}
