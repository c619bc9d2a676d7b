/*
 * Holds one promo entry from the promo list, with Gson mapping snake_case keys onto the fields
 * annotated with SerializedName. It also builds display text. The image is picked from background
 * by ImageObject. The issue number and date become a label, either formatted here or by
 * IssueObject's shared formatter.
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

public class ApiPromoObject
{
    public ArrayList<ImageObject> background;

    public String url;

    public int id;

    public String name;

    public String title;

    public String description;

    public String date;

    public String number;

    public String type;

    public String tag;

    @SerializedName("place_tag")
    public String placeTag;

    @SerializedName("place_tags")
    public ArrayList<String> placeTags;

    @SerializedName("banner_id")
    public int bannerId;

    @SerializedName("banner_name")
    public String bannerName;

    @SerializedName("banner_description")
    public String bannerDescription;

    @SerializedName("magazine_id")
    public int magazineId;

    @SerializedName("magazine_name")
    public String magazineName;

    @SerializedName("issue_id")
    public int issueId;

    @SerializedName("issue_number")
    public String issueNumber;

    @SerializedName("issue_date")
    public String issueDate;

    @SerializedName("magazine_category_id")
    public ArrayList<Integer> magazineCategoryId;


    /**
     * Delegates the choice of size and variant entirely to ImageObject.getProperImage.
     */
    public String getImageUrl()
    {
        return ImageObject.getProperImage(background);
    }

    /**
     * Builds a label such as "№12, March 21": the number part only when issueNumber is set, a
     * comma only when both parts exist, then the month name in the device locale and the last two
     * digits of the year.
     */
    public String getLongNumAndDate()
    {
        String result = "";
        if (issueNumber != null)
        {
            result = "№" + issueNumber;
        }
        if (issueDate != null)
        {
            try
            {
                Date date = BaseFensazoApp.dateFormatIso.parse(issueDate);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);

                if (!TextUtils.isEmpty(result))
                    result +=", ";
                result += calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                // Takes characters 2 and 3 of the year's text, so 2021 yields "21". This relies on
                // a four-digit year.
                result += " " +(String.valueOf(calendar.get(Calendar.YEAR))).subSequence(2,4);
            } catch (ParseException e)
            {
                // An unparsable issueDate is only logged, so the result falls back to the number
                // part alone, or to an empty string.
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Uses IssueObject's formatter and treats every promo as monthly, with 1 as the final
     * argument.
     */
    public String getShortNumAndDate()
    {
        return IssueObject.getNumAndDate(issueNumber, issueDate, MagazineObject.Periodicity.MONTHLY,1);
    }
}
