/*
 * Serializable entry with id, name, icon, an integer like value and a duration.
 */
package app.data;

import java.io.Serializable;

public class LikeItem implements Serializable {
  public String id;
  public String name;
  public String icon;
  public int like;

  public long duration;
}
