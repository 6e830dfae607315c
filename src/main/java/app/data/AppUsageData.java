/*
 * Usage totals with a list of per-app stats and a list of times; each AppStat holds one app's
 * icon, type, name, ratio, package and duration.
 */
package app.data;

import java.util.List;

public class AppUsageData {
  public long total;
  public List<AppStat> top_stats;
  public List<Long> time_list;

  public static class AppStat {
    public String icon;
    public String atype;
    public String name;
    public double ratio;
    public String package_name;
    public long duration;
  }
}
