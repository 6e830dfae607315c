/*
 * Response carrying a location, a flag, a size and a list of VirusPoint entries.
 */
package app.data;

import java.util.List;

/**
 * 疫情数据响应类
 */

public class VirusResponse {
  public String location;
  public boolean disabled;
  public int size;
  public List<VirusPoint> data;

  @Override
  public boolean equals(Object obj) {
    // Two responses are equal when both have the same non-null location; a response with a null
    // location equals only itself.
    return obj == this || (location != null && obj instanceof VirusResponse && location.equals(((VirusResponse) obj).location));
  }

  @Override
  public int hashCode() {
    return location != null ? location.hashCode() : 0;
  }
}
