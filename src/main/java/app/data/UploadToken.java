/*
 * Token record with url, p and imgu strings and the numbers expiredTime and fid.
 */
package app.data;

public class UploadToken {

    public  String token;
    public  String url;
    public  String p;
    public  long expiredTime;
    public  long fid;
    public  String imgu;
}
