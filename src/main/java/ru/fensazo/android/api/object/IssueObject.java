/*
 * Gson model of one magazine issue with its cover images, plus helpers that turn its ISO date text
 * into a short label. getNumAndDate parses the date and picks a month name, either through
 * getMonthWithoutNumberOfDay or from Calendar depending on periodicity. It cuts the name to three
 * letters with a capital first letter and appends the year. getShortNumAndDate, getLongNumAndDate
 * and getTitle feed it this issue's number and date, and cover URLs are chosen through
 * ImageObject.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import ru.fensazo.android.BaseFensazoApp;

public class IssueObject extends FensazoResponse {

    public int id;
    @SerializedName("magazine_id")
    public int magazineId;
    public String number;
    public String date, description;
    public String url;
    @SerializedName("stream_url")
    public String streamUrl;
    /**
     * isFree and isBought treat only the value 1 as true.
     */
    public int free, bought, has_articles, in_favorite;

    public MagazineObject magazine;
    public ArrayList<ArrayList<ImageObject>> previews;
    public ArrayList<ImageObject> cover;

    public Integer amount;

    /**
     * Set by the first getTitle call and reused by later calls.
     */
    public String lazyTitle;

    // Русские названия месяцев в именительном падеже
    public static final Map<Integer, String> RU_MONTHS_COMMON_CASE;
    static {
        // Keys are Calendar month constants, from JANUARY = 0 to DECEMBER = 11, matching the value
        // of cal.get(Calendar.MONTH); the filled map is wrapped as unmodifiable.
        Map<Integer, String> tempMap = new HashMap<>(12);
        tempMap.put(Calendar.JANUARY,   "Январь");
        tempMap.put(Calendar.FEBRUARY,  "Февраль");
        tempMap.put(Calendar.MARCH,     "Март");
        tempMap.put(Calendar.APRIL,     "Апрель");
        tempMap.put(Calendar.MAY,       "Май");
        tempMap.put(Calendar.JUNE,      "Июнь");
        tempMap.put(Calendar.JULY,      "Июль");
        tempMap.put(Calendar.AUGUST,    "Август");
        tempMap.put(Calendar.SEPTEMBER, "Сентябрь");
        tempMap.put(Calendar.OCTOBER,   "Октябрь");
        tempMap.put(Calendar.NOVEMBER,  "Ноябрь");
        tempMap.put(Calendar.DECEMBER,  "Декабрь");
        RU_MONTHS_COMMON_CASE = Collections.unmodifiableMap(tempMap);
    }

    /**
     *  Возвращает название месяца. Для русской локали берётся название в именительном падеже,
     *  для остальных - полное название из Calendar.
     */
    public static String getMonthWithoutNumberOfDay(Calendar cal, Locale localeDisplay) {
        // Only a country whose three-letter code is RUS uses the map. A language-only "ru" locale
        // has an empty country and takes the Calendar path, as does a locale whose getISO3Country
        // throws MissingResourceException.
        try {
            if (localeDisplay.getISO3Country().equals("RUS")) {
                return RU_MONTHS_COMMON_CASE.get(cal.get(Calendar.MONTH));
            }
        } catch (MissingResourceException ignored) {}
        return cal.getDisplayName(Calendar.MONTH, Calendar.LONG_FORMAT, localeDisplay);
    }

    /**
     * Builds "number | ", then for daily periodicity the day of month and a space, then the
     * trimmed month, a space and the year. Example: number "5", a March date, no periodicity and a
     * Russian locale give "5 | Мар " followed by the year. A null or empty number drops the
     * prefix. A null date, or one that fails to parse and is logged, leaves only the prefix.
     */
    public static String getNumAndDate(String number, String date, @Nullable MagazineObject.Periodicity periodicity, int humanReadable) {
        StringBuilder result = new StringBuilder();
        String dateForm = "";
        if (number != null && !number.equals(""))
            result.append(number).append(" | ");

        if (date != null) {
            try {
                Date issueDate = BaseFensazoApp.dateFormatIso.parse(date);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(issueDate);
                // Only DAILY adds the day and takes Calendar's long name directly; every other
                // case, including a null periodicity, goes through getMonthWithoutNumberOfDay.
                if (periodicity != null && periodicity.hasDay) {
                    if (periodicity.equals(MagazineObject.Periodicity.DAILY)) {
                        result.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ");
                        dateForm = calendar.getDisplayName(
                                Calendar.MONTH, Calendar.LONG_FORMAT, Locale.getDefault()
                        );
                    } else {
                        dateForm = getMonthWithoutNumberOfDay(calendar, Locale.getDefault());
                    }
                } else {
                    dateForm = getMonthWithoutNumberOfDay(calendar, Locale.getDefault());
                }
                // Первая буква заглавная, название сокращается до трёх символов
                try {
                    if (dateForm.length() > 0) {
                        char[] str = dateForm.toCharArray();
                        str[0] = Character.toUpperCase(str[0]);
                        // A name shorter than three characters is kept whole after its first
                        // letter is capitalized.
                        if (str.length >= 3) {
                            dateForm = new String(str, 0, 3);
                        } else {
                            dateForm = new String(str);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result.append(dateForm).append(" ").append(calendar.get(Calendar.YEAR));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    public String getShortNumAndDate(MagazineObject magazine) {
        return getNumAndDate(number, date, magazine == null ? null : magazine.getPeriodicity(), 1);
    }

    public String getLongNumAndDate(@Nullable MagazineObject magazine) {
        return getNumAndDate(number, date, magazine == null ? null : magazine.getPeriodicity(), 2);
    }

    /**
     * Joins the magazine name and the short number-and-date. The result is cached in lazyTitle, so
     * later calls return the first title even when passed another magazine.
     */
    public String getTitle(@NonNull MagazineObject magazine) {
        if (lazyTitle == null) {
            lazyTitle = magazine.name + " " + getShortNumAndDate(magazine);
        }
        return lazyTitle;
    }

    /**
     * Chooses the cover variant by screen density through ImageObject.getProperImage.
     */
    public String getImageUrl() {
        return ImageObject.getProperImage(cover);
    }

    public String getLargeImageUrl() {
        return ImageObject.getLargeImage(cover);
    }

    public boolean isFree(){
        return free == 1;
    }

    public boolean isBought() {
        return bought == 1;
    }

    public static final int BASIC = 0;
    public static final int FREE = 1;
    public static final int PREMIUM = 2;
}
