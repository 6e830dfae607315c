/*
 * Adds a long time field to everything inherited from BaseRecord.
 */
package app.data;

public class TimedRecord extends BaseRecord {
  public long time; // 时间
}
