/*
 * Pair of start and end values, both kept as strings.
 */
package app.data;

public class LockSetting {
  public String start;
  public String end;
}
