/*
 * Promotional entry for an issue or article, with helpers that build its image URL and number and
 * date captions.
 */
package ru.fensazo.android.api.object;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.fensazo.android.BaseFensazoApp;

@SuppressWarnings("unused")
public class PromoObject {
    public int id;
    public String type;
    public String title;
    public String description;
    public String url;
    /**
     * Field names here are the JSON keys as they stand, except issue_date and issue_number, which
     * are remapped below.
     */
    public int magazide_id;
    public String magazine_name;
    public int issue_id;
    public ArrayList<String> magazine_category_id;
    public ArrayList<ImageObject> background;

    @SerializedName("date")
    public String issue_date;

    @SerializedName("number")
    public String issue_number;

    /**
     * Picks one URL from the background images through ImageObject.getProperImage.
     */
    public String getImageUrl() {
        return ImageObject.getProperImage(background);
    }

    /**
     * Builds a caption such as "№5, May 24", with the month in the default locale; either part may
     * be missing, and the comma appears only when both are present.
     */
    public String getLongNumAndDate() {
        String numAndDate = "";
        if (issue_number != null) numAndDate = "№" + issue_number;
        if (issue_date != null) {
            try {
                // If the date does not parse, the exception is logged and only the number part is
                // returned.
                Date date = BaseFensazoApp.dateFormatIso.parse(issue_date);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                if (!TextUtils.isEmpty(numAndDate)) numAndDate += ", ";
                numAndDate += calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                // Takes the last two digits of the year, so 2024 gives "24".
                numAndDate += " " + String.valueOf(calendar.get(Calendar.YEAR)).subSequence(2, 4).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return numAndDate;
    }

    public String getShortNumAndDate() {
        // Uses the shared issue formatter with a fixed MONTHLY periodicity and 1 as the last
        // argument, whatever the promo's real magazine.
        return IssueObject.getNumAndDate(issue_number, issue_date, MagazineObject.Periodicity.MONTHLY, 1);
    }
}
