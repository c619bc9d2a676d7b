// Stand-in for Facebook Account Kit's AccessToken (com.facebook.accountkit), not served on Maven
// Central: the token string a sign-in handed over.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessToken implements Parcelable {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in.readString());
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
