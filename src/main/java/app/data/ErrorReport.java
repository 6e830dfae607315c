package app.data;

/**
 * An MQTT connection error reported to the server: its code and message.
 */
public class ErrorReport {

    public int code;
    public String msg;

    public ErrorReport(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
