/*
 * Country entry whose code, names and phone zone are read from any of several JSON key spellings
 * but written under the primary names; displayName is transient and only the one-argument
 * constructor sets it.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName(value = "code", alternate = "countryCode")
    public String code;
    @SerializedName(value = "nameCN", alternate = { "countryNameChinese", "name-cn" })
    public String nameCN;
    @SerializedName(value = "nameEN", alternate = { "countryNameEnglish", "name-en" })
    public String nameEN;
    @SerializedName(value = "phoneZone", alternate = { "phone-zone" })
    public int phoneZone;
    public String pinyin;
    public transient String displayName;

    public Country(String name){
        displayName = name;
    }

    public Country(){

    }
}
