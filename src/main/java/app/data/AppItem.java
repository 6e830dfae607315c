/*
 * Serializable aggregate for one uid, bundling its moments, calendar events, device summary, app
 * usage and a chat message.
 */
package app.data;

import app.chat.model.Message2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppItem implements Serializable {
  public String uid = "";

  /**
   * The final members are created per instance and are never null; message stays null until set.
   */
  public final List<Moment> moments = new ArrayList<>();
  public final List<CalendarEvent> calendars = new ArrayList<>();
  public final DeviceSummary status = new DeviceSummary();
  public final AppUsage usageBean = new AppUsage();
  public Message2 message;

  public AppItem(String uid){
    this.uid=uid;
  }
}
