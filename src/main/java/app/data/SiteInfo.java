/*
 * Serializable site record identified by a numeric id, with address type, coordinates and radius.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SiteInfo implements Serializable {
  public long id;
  public String uid;
  public String site;
  public String rsite;
  public String alias; // 自定义别名
  public long since;
  @SerializedName("addrtype")
  public int addr = -1;
  public int p = -1;
  public Double[] coordinates;
  public int radius;
  /** Coordinate type of coordinates, as LocationInfo.type: -1 unknown, 0 GCJ02 (the map's). */
  public int type = -1;

  public SiteInfo() {
  }

  public SiteInfo(int addr, String uid) {
    this.addr = addr;
    this.uid = uid;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality needs a non-zero id on this object, so a site whose id is still 0 equals only
    // itself.
    return obj == this || id != 0 && obj instanceof SiteInfo && ((SiteInfo) obj).id == id;
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }
}
