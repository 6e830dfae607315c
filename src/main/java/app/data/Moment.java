/*
 * Serializable record of one moment, holding its ids, poster, timestamp and favourite count, plus
 * an event payload and a mention list.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Moment implements Serializable {
  /**
   * Both final members are created with each instance, so data and mentions are never null.
   */
  public final AppEventData data = new AppEventData();
  public final List<String> mentions = new ArrayList<>();

  public String id;
  public String poster;
  public String sourceId;
  public long since;
  public int favourite;
}
