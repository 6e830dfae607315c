/*
 * Token reply in which the JSON key ep@ is bound to the expire field.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class TokenResult {

  public String token;
  @SerializedName("ep@")
  public long expire;  //token过期时间
  public String url;
  public String imgu;

}
