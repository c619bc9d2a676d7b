/*
 * Response to a photo upload, with the resulting images read from the "response" key.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SetPhotoResponse extends FensazoResponse {
    @SerializedName("response")
    public ArrayList<ImageObject> items;
}
