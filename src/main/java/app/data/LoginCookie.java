/*
 * Token record with access and refresh keys, an expiry and an update time.
 */
package app.data;

public class LoginCookie {

    public String access_key;
    public long expires_in;
    public String userId;
    public long update_time;
    public String refresh_key;

    @Override
    public String toString() {
        // The output has the form UserToken{userId=u; access_key=a; refresh_key=r; expires_in=n;
        // update_time=t}, with both key values included.
        return new StringBuilder("UserToken{").append("userId=").append(userId)
                .append("; access_key=").append(access_key)
                .append("; refresh_key=").append(refresh_key)
                .append("; expires_in=").append(expires_in)
                .append("; update_time=").append(update_time).append("}").toString();
    }
}
