/*
 * Version record read by Gson, whose upper-case JSON keys map onto url, desc, name, code and auto.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
  @SerializedName("URL")
  public String url;
  @SerializedName("DESC")
  public String desc;
  @SerializedName("VERNAME")
  public String name;
  @SerializedName("VERCODE")
  public int code;
  @SerializedName("AUTO")
  public boolean auto;

  /**
   * These two flags carry no annotation, so Gson uses their field names as keys.
   */
  public boolean mobileNet;
  public boolean prompted;
}
