/*
 * Control request holding deviceName, lockPassword, controlType, from, to and autoUnlock.
 */
package app.data;

public class ControlRequest {

    public String deviceName;
    public String lockPassword;
    public int controlType;

    public String from;
    public String to;

    public long autoUnlock;

}
