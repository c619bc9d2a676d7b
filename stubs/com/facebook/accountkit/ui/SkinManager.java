// Stand-in for Facebook Account Kit's SkinManager (com.facebook.accountkit.ui), not served on Maven
// Central: keeps the skin, colour, background and tint the sign-in screen is given.
package com.facebook.accountkit.ui;

public class SkinManager implements UIManager {
    public enum Skin {
        CLASSIC,
        CONTEMPORARY,
        TRANSLUCENT
    }

    public enum Tint {
        WHITE,
        BLACK
    }

    public final Skin skin;
    public final int primaryColor;
    public final int backgroundImage;
    public final Tint tint;
    public final double tintIntensity;

    public SkinManager(Skin skin, int primaryColor, int backgroundImage, Tint tint, double tintIntensity) {
        this.skin = skin;
        this.primaryColor = primaryColor;
        this.backgroundImage = backgroundImage;
        this.tint = tint;
        this.tintIntensity = tintIntensity;
    }
}
