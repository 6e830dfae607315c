/*
 * Response record with code, id and desc strings plus a timestamp.
 */
package app.data;

public class ApiResponse2 {

    public String code;
    public String id;
    public String desc;
    public long timestamp;
}
