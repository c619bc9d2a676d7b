/*
 * Holds the signed-in user's auth token and profile basics and keeps one shared copy of it in a
 * static field, backed by shared preferences under the key "TOKEN". getInstance loads that copy
 * lazily on first use, and both save methods replace it and write it back, so reads and writes go
 * through the same field. The static getters wrap getInstance and return fixed fallbacks when
 * nothing is stored, so callers never need their own null check on the instance.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

import ru.fensazo.android.api.SharedPreferencesAPI;

public class FensazoTokenObject extends FensazoResponse {
    public String token;

    /**
     * Absolute expiry time in milliseconds since the epoch, filled in by the instance save() from
     * expire.
     */
    public Long expirationMoment;

    /**
     * Token lifetime in seconds, as received; save() turns it into expirationMoment.
     */
    public int expire;

    @SerializedName("registration")
    public int firstLogin;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("username")
    public String username;
    //### User profile info
    public Integer status;
    /**
     * Status codes compared against status here and in
     * SubscriptionInfoResponse.isSubscriptionActive; the values in use are 0, 1, 2, 4 and 6.
     */
    public static final int USER_STATUS_INACTIVE = 0;
    public static final int USER_STATUS_ACTIVE = 1;
    public static final int USER_STATUS_SUSPENDED = 2;
    public static final int USER_STATUS_TRY_AND_BUY = 4;
    public static final int USER_STATUS_PREMIUM = 6;
    public Integer credit;
    @SerializedName("app_id")
    public Integer appId;

    public static Integer getAppId(){
        // With no stored token, -1 is returned, and -1 is also returned when appId itself is
        // absent.
        if(getInstance()==null) return -1;
        return getInstance().appId!=null?getInstance().appId:-1;
    }

    public static Integer getCredit(){
        // Returns 0 only when no token is stored; a stored token without credit yields null.
        if(getInstance()==null) return 0;
        return getInstance().credit;
    }

    public static Integer getStatus(){
        if(getInstance()==null) return 0;
        // The fallback of 0 equals USER_STATUS_INACTIVE, so a missing token reads as an inactive
        // user.
        return getInstance().status!=null?getInstance().status :0;
    }

    public boolean fromAuth = false;

    /**
     * Shared cached copy; it stays null when preferences hold nothing, so getInstance retries the
     * load on every call until a token is saved.
     */
    public static FensazoTokenObject fensazoToken;

    public static FensazoTokenObject getInstance(){
        if(fensazoToken == null){
            fensazoToken = SharedPreferencesAPI.getObject("TOKEN", FensazoTokenObject.class);
        }
        return fensazoToken;
    }

    /**
     * Stores the object as given, without recomputing expirationMoment; use the instance save()
     * when the expiry must be derived from expire.
     */
    public static void save(FensazoTokenObject tokenObject){
        fensazoToken = tokenObject;
        SharedPreferencesAPI.putObject("TOKEN", tokenObject);
    }

    public long getExpirationMoment() {
        return expirationMoment;
    }

    public int getExpire() {
        return expire;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public static String getCurToken(){
        // Returns null when FensazoProfileObject.skipAuth is set, which is distinct from the empty
        // string returned when no token is stored.
        if(FensazoProfileObject.skipAuth) return null;
        if (FensazoTokenObject.getInstance() == null) return "";
        return FensazoTokenObject.getInstance().getToken();
    }

    public static String getCurUserId(){
        if (FensazoTokenObject.getInstance() == null) return "";
        return FensazoTokenObject.getInstance().getUserId();
    }

    public static String getCurUsername(){
        if (FensazoTokenObject.getInstance() == null) return "";
        return FensazoTokenObject.getInstance().getUsername();
    }

    @Override
    public String toString() {
        return "FensazoTokenObject("+token+")";
    }

    public void save() {
        FensazoTokenObject.fensazoToken = this;
        // Converts the lifetime from seconds to an absolute time before persisting, e.g. expire
        // 3600 gives now + 3,600,000 ms; the 1000L keeps the multiplication in long arithmetic.
        this.expirationMoment = System.currentTimeMillis() + expire * 1000L;
        SharedPreferencesAPI.putObject("TOKEN", this);
    }
}
