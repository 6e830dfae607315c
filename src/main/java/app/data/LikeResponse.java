/*
 * Reply carrying an integer code and a message string.
 */
package app.data;

public class LikeResponse {
  public int code;
  public String msg;
}
