/*
 * Extends DeviceSummary with uid, site, alias, city, coordinates, area and update fields.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo extends DeviceSummary {
  public String uid;
  public String site;
  public String rsite;
  public String alias; // 自定义别名
  public String city;
  public double lat;   //位置信息
  public double lnt;   //位置信息
  public long areaid;
  public long updated;
  public int p;
  public long ft;
  public int ost;
  /**
   * The JSON key addrtype is bound to addr.
   */
  @SerializedName("addrtype")
  public int addr;

}
