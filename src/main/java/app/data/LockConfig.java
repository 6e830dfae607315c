/*
 * Serializable lock configuration with period strings, from and to strings and an integer time
 * zone.
 */
package app.data;

import java.io.Serializable;
import java.util.List;

public class LockConfig implements Serializable {

    public String deviceName;
    public String lockPassword;
    public int cfgType;
    public List<String> periods;

    public String from;
    public String to;
    public int timeZone;
}
