/*
 * Serializable record of ids, a concentration value, a generation time, calendar title, creator
 * and id, and three integer type codes.
 */
package app.data;

import java.io.Serializable;

public class WangkeItem implements Serializable {
  public String rid;
  public String uid;
  public int concentration;
  public String gen_time;
  public String cal_title;
  public String cal_creator;
  public String cal_id;

  public int startType;
  public int endType;
  public int whiteListType;
}
