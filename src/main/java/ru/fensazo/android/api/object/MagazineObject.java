/*
 * Catalog item describing a magazine, book or other content type, with its categories and a
 * publication periodicity. The periodicity is stored as an int that maps to the Periodicity enum
 * by ordinal.
 */
package ru.fensazo.android.api.object;

import java.util.ArrayList;

public class MagazineObject {
    /**
     * Values expected in the type field.
     */
    public final static int CONTENT_TYPE_MAGAZINE = 1;
    public final static int CONTENT_TYPE_BOOK = 2;
    public final static int CONTENT_TYPE_NEWSPAPER = 3;
    public final static int CONTENT_TYPE_AUDIOBOOK = 4;
    public final static int CONTENT_TYPE_STREAM_RADIO = 5;

    public int id;
    public int type;
    public int content_rating;
    public String name;
    public int periodicity;
    public ArrayList<String> categories;
    public String description;

    public int categoryId() {
        if (categories != null && !categories.isEmpty()) {
            // Parses the first category string as the id; Integer.valueOf throws
            // NumberFormatException if it is not numeric, and an empty or null list yields 0.
            return Integer.valueOf(categories.get(0));
        }
        return 0;
    }

    public int getType() {
        return type;
    }

    /**
     * The wire value is the constant's ordinal (SINGLE 0 through BIANNUAL 8), so reordering or
     * inserting constants changes how stored numbers map.
     */
    public enum Periodicity {
        SINGLE(true), DAILY(true), WEEKLY(true), MONTHLY(false), QUARTERLY(false), ANNUAL(false),
        BIWEEKLY(false), BIMONTHLY(false), BIANNUAL(false);

        /**
         * True for SINGLE, DAILY and WEEKLY, the periodicities that carry a day.
         */
        public final boolean hasDay;

        Periodicity(boolean hasDay) {
            this.hasDay = hasDay;
        }

        public static Periodicity getPeriodicity(int num) {
            for (Periodicity p : values()) {
                if (p.ordinal() == num) return p;
            }
            throw new IllegalArgumentException("Periodicity not found. Amputated?");
        }
    }

    public Periodicity getPeriodicity() {
        // Indexes values() directly, so a value outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException rather than the IllegalArgumentException thrown by the
        // static lookup.
        return Periodicity.values()[periodicity];
    }
}
