/*
 * Serializable pair of an integer type and a text, embedded in every Moment.
 */
package app.data;

import java.io.Serializable;

public class AppEventData implements Serializable {
  public int type;
  public String text;
}
