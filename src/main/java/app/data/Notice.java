/*
 * Notice record read by Gson, where most fields use their own short names as JSON keys.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

/**
 * Notice entity
 */

public class Notice {
  public long id;
  public long time;
  public String hs;
  public String ht;
  public int clt;
  public String cl;
  public String fn;
  public String tf;
  public String ts;
  public String url;
  public String tl;
  public String hi;
  public String isd;

  /**
   * Only the keys t, s and cnt are renamed, binding to title, size and content.
   */
  @SerializedName("t")
  public String title;
  @SerializedName("s")
  public long size;
  @SerializedName("cnt")
  public String content;
  public String ct;
}
