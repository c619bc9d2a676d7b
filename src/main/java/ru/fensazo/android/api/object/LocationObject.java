/*
 * Deserialized location with ids and names for country, region and city, plus helpers that format
 * them as two display lines.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

public class LocationObject extends FensazoResponse {
    @SerializedName("country_id")
    public Integer countryId;

    @SerializedName("region_id")
    public Integer regionId;

    @SerializedName("city_id")
    public Integer cityId;

    @SerializedName("country_name")
    public String countryName;

    @SerializedName("region_name")
    public String regionName;

    @SerializedName("city_name")
    public String cityName;

    public String name;

    public String getFirstLine(){
        return cityName;
    }

    public String getSecondLine(){
        // With a region, region and country are joined, e.g. "X" and "Y" give "X, Y"; without a
        // region, the country name is used alone.
        return regionName==null?countryName:String.format("%1$s, %2$s", regionName, countryName);
    }

    @Override
    public String toString() {
        // Null names are printed as the text "null" by String.format.
        return String.format("%s, %s", cityName, countryName);
    }
}
