/*
 * Serializable device state embedded in AppItem and extended by DeviceInfo; battery starts at 0
 * and network at -1.
 */
package app.data;

import java.io.Serializable;

public class DeviceSummary implements Serializable {
  public String id;
  public String name;
  public long logout;
  public boolean online;
  public long autoUnlock;
  public int reason;
  public int battery = 0;
  public int network = -1;
  public boolean locked;
  public String lockPwd;
}
