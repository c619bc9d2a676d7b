/*
 * Holds the user profile as parsed by Gson and keeps one process-wide copy in the static instance,
 * persisted under the "my_profile" preference key. getInstance, the two save methods and the
 * skipAuth flag decide whether that copy comes from memory, from preferences or from a fresh empty
 * object. The static getters read instance directly and fall back to defaults when it is null.
 * Instance methods pick the big photo, look up linked social accounts by source, convert the birth
 * date text and build a display name.
 */
package ru.fensazo.android.api.object;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.util.AndroidUtils;

public class FensazoProfileObject extends FensazoResponse {

    public static final String VK = "vkontakte";
    public static final String FB = "facebook";
    public static final String GOOGLE = "google";
    public static final String YANDEX = "yandex";
    /**
     * Shared by getInstance, both save methods and the static getters; it stays null until
     * getInstance or save(profile) sets it.
     */
    public static FensazoProfileObject instance;
    /**
     * Starts true, so getInstance never reads preferences until save(profile) switches it off.
     */
    public static boolean skipAuth = true;
    public long id;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    public String email;
    public String phone;
    public String sex;
    @SerializedName("birth_date")
    public String birthDate;
    @SerializedName("country_id")
    public Integer countryId;
    @SerializedName("city_id")
    public Integer cityId;
    @SerializedName("user_name")
    public String username;
    public ArrayList<ImageObject> photo;
    @SerializedName("avatar_first_letter")
    public String avatarLetter;
    public List<Integer> categories;
    @SerializedName("social_accounts")
    public Set<SocialAccountObject> socialAccounts;
    public Integer status;
    public Integer credit;
    @SerializedName("empty_password")
    public String emptyPassword;
    @SerializedName("content_distribution_model")
    public Integer distributionModel;
    @SerializedName("operator_code_name")
    public String operatorCode;

    /**
     * With skipAuth true it returns the cached object or creates an empty one with an empty
     * category list, without reading preferences. With skipAuth false it returns the cached
     * object, or loads "my_profile" and falls back to the same empty profile, so the result is
     * never null.
     */
    public static FensazoProfileObject getInstance() {
        if ((instance != null) && !skipAuth) {
            return instance;
        }
        if (skipAuth) {
            if (instance == null) {
                instance = new FensazoProfileObject();
                instance.categories = new ArrayList<>();
            }
            return instance;
        }
        instance = SharedPreferencesAPI.getObject("my_profile", FensazoProfileObject.class);
        if (instance == null) {
            instance = new FensazoProfileObject();
            instance.categories = new ArrayList<>();
        }
        return instance;
    }

    /**
     * Turns skipAuth off so that later getInstance calls return this object.
     */
    public static void save(FensazoProfileObject profile) {
        instance = profile;
        skipAuth = false;
        SharedPreferencesAPI.putObject("my_profile", profile);
    }

    /**
     * Clears both the cached and the stored profile; the next getInstance reads preferences when
     * skip is false, or builds an empty profile without reading when skip is true.
     */
    public static void save(boolean skip) {
        instance = null;
        skipAuth = skip;
        // Удалить профиль из префереса
        SharedPreferencesAPI.putObject("my_profile", null);
    }

    /**
     * Форматировать номер телефона в международном формате (регион по умолчанию - RU)
     * с помощью libphonenumber.
     *
     * @param phone неформатированный номер телефона
     * @return Возвращает отформатированный номер телефона
     * @throws NumberParseException если номер не удалось разобрать
     */
    public static String formatPhone(String phone) throws NumberParseException {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return phoneUtil.format(phoneUtil.parse(phone, "RU"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * These getters read instance directly, not through getInstance. Until something sets it they
     * return defaults: credit 0, status 0, distribution model 1, and null for the letter, operator
     * code and photo URL.
     */
    public static Integer getCredit() {
        return ((instance == null) || (instance.credit == null)) ? 0 : instance.credit;
    }

    public static String getAvatarLetter() {
        return (instance == null) ? null : instance.avatarLetter;
    }

    public static String getOperatorCode() {
        return (instance == null) ? null : instance.operatorCode;
    }

    public static Integer getDistributionModel() {
        return ((instance == null) || (instance.distributionModel == null)) ? 1 : instance.distributionModel;
    }

    public static Integer getStatus() {
        return ((instance == null) || (instance.status == null)) ? 0 : instance.status;
    }

    /**
     * Goes through getPhoto, so each call returns a URL with a new random query value.
     */
    public static String getBigPhotoUrl() {
        return (instance == null) ? null : instance.getPhoto();
    }

    /**
     * Prefers the "m" image. Without one it takes the second element, or the only one. A null or
     * empty list gives "".
     */
    public static String getBigImage(List<ImageObject> list) {
        if (list == null) {
            return "";
        }
        for (ImageObject img : list) {
            if (ImageObject.TYPE_MEDIUM.equals(img.type)) {
                return img.url;
            }
        }
        // Example: with [s, h] and no "m" it returns the "h" URL at index 1; a lone [s] returns
        // that element's URL.
        return list.isEmpty() ? "" : list.get(list.size() > 1 ? 1 : 0).url;
    }

    /**
     * If several accounts share the source, the last one met in iteration is removed. The removal
     * waits until the loop ends because changing the set while iterating it can throw
     * ConcurrentModificationException.
     */
    public void removeSocial(String source) {
        SocialAccountObject chk = null;
        for (SocialAccountObject soc : socialAccounts) {
            if (soc.source.equals(source)) {
                chk = soc;
            }
        }
        if (chk != null) {
            socialAccounts.remove(chk);
        }
    }

    /**
     * Returns null when the text is unset or does not parse; the empty string left by removeNulls
     * also fails to parse and gives null.
     */
    public Date getBirthDate() {
        if (birthDate == null) return null;
        try {
            return BaseFensazoApp.dateFormatIso.parse(birthDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Stored as text in BaseFensazoApp.dateFormatIso, the same format that getBirthDate parses.
     */
    public void setBirthDate(@NonNull Date data) {
        this.birthDate = BaseFensazoApp.dateFormatIso.format(data);
    }

    /**
     * Appends a _zzz parameter holding a fresh random UUID, joined with & when the URL already has
     * a query and with ? otherwise, so every call yields a different URL. An empty result from
     * getBigImage is returned unchanged.
     */
    public String getPhoto() {
        String url = getBigImage(photo);
        if (url.isEmpty()) {
            return url;
        } else if (url != null && url.contains("?")) {
            return url + "&_zzz=" + UUID.randomUUID();
        } else {
            return url + "?_zzz=" + UUID.randomUUID();
        }
    }

    /**
     * Returns the sourceId of the first account whose source matches, or "" when the set is null
     * or nothing matches.
     */
    public String getSourceId(String source) {
        if (socialAccounts == null) {
            return "";
        }
        for (SocialAccountObject soc : socialAccounts) {
            if (soc.source.equals(source)) {
                return soc.sourceId;
            }
        }
        return "";
    }

    /**
     * Same lookup as getSourceId, but returns userId turned into text by string concatenation.
     */
    public String getUserId(String source) {
        if (socialAccounts == null) {
            return "";
        }
        for (SocialAccountObject soc : socialAccounts) {
            if (soc.source.equals(source)) {
                return "" + soc.userId;
            }
        }
        return "";
    }

    public boolean hasPhoto() {
        return (photo != null) && (photo.size() > 0);
    }

    /**
     * Заменяет пустые текстовые поля пустыми строками,
     * а нулевые id города и страны - на null
     */
    public void removeNulls() {
        if (firstName == null) {
            firstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }
        if (sex == null) {
            sex = "";
        }
        if (birthDate == null) {
            birthDate = "";
        }
        // A zero id becomes null; hashCode counts null as 0 either way.
        if (cityId != null) {
            if (cityId == 0) {
                cityId = null;
            }
        }
        if (countryId != null) {
            if (countryId == 0) {
                countryId = null;
            }
        }
    }

    @Override
    public String toString() {
        // Takes the first non-empty choice in this order: user name, first and last name joined by
        // a space, either name alone, email, formatted phone. A phone that fails to parse gives
        // "", as does a profile with none of these.
        if (!TextUtils.isEmpty(username)) return username;
        boolean hasFirstName = !TextUtils.isEmpty(firstName);
        boolean hasLastName = !TextUtils.isEmpty(lastName);
        if (hasFirstName && hasLastName) return firstName + " " + lastName;
        if (hasFirstName) return firstName;
        if (hasLastName) return lastName;
        if (!TextUtils.isEmpty(email)) return email;
        if (!TextUtils.isEmpty(phone)) {
            try {
                return formatPhone(phone);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Compares id, the country and city ids, seven text fields, categories, social accounts and
     * photos. Username, status, credit, avatar letter and the other fields are ignored. The exact
     * class check means an instance of a subclass is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || FensazoProfileObject.class != o.getClass()) return false;

        FensazoProfileObject that = (FensazoProfileObject) o;

        if (id != that.id) return false;
        if (!Objects.equals(countryId, that.countryId)) return false;
        if (!Objects.equals(cityId, that.cityId)) return false;
        if (!AndroidUtils.stringsEqual(firstName, that.firstName)) return false;
        if (!AndroidUtils.stringsEqual(lastName, that.lastName)) return false;
        if (!AndroidUtils.stringsEqual(email, that.email)) return false;
        if (!AndroidUtils.stringsEqual(sex, that.sex)) return false;
        if (!AndroidUtils.stringsEqual(birthDate, that.birthDate)) return false;
        if (!AndroidUtils.stringsEqual(phone, that.phone)) return false;
        if (!AndroidUtils.stringsEqual(emptyPassword, that.emptyPassword)) return false;
        if (categories != null ? !categories.equals(that.categories) : that.categories != null)
            return false;
        if (socialAccounts != null ? !socialAccounts.equals(that.socialAccounts) : that.socialAccounts != null)
            return false;
        return photo != null ? photo.equals(that.photo) : that.photo == null;
    }

    /**
     * Mixes the same thirteen fields that equals compares, in long arithmetic. Each step adds one
     * field's hash (0 for null) and multiplies by 31, and photo is added last with no multiply.
     * For example, id 2 with all other fields null gives 62 times 31 to the 11th power before the
     * remainder.
     */
    @Override
    public int hashCode() {
        long result = id * 31;
        result = 31 * (result + (firstName != null ? firstName.hashCode() : 0));
        result = 31 * (result + (lastName != null ? lastName.hashCode() : 0));
        result = 31 * (result + (email != null ? email.hashCode() : 0));
        result = 31 * (result + (sex != null ? sex.hashCode() : 0));
        result = 31 * (result + (birthDate != null ? birthDate.hashCode() : 0));
        result = 31 * (result + (phone != null ? phone.hashCode() : 0));
        result = 31 * (result + (countryId != null ? countryId : 0));
        result = 31 * (result + (cityId != null ? cityId : 0));
        result = 31 * (result + (emptyPassword != null ? emptyPassword.hashCode() : 0));
        result = 31 * (result + (categories != null ? categories.hashCode() : 0));
        result = 31 * (result + (socialAccounts != null ? socialAccounts.hashCode() : 0));
        result = result + (photo != null ? photo.hashCode() : 0);
        // The % operator keeps the sign of a negative long, so the hash lies between -99999999 and
        // 99999999.
        return (int) (result % 100000000); // оставляем последние 8 цифр
    }
}
