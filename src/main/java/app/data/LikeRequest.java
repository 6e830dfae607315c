/*
 * Request body carrying an id, a calendar id, an integer operation and a name.
 */
package app.data;

public class LikeRequest {
  public String id;
  public String calId;
  public int operation;
  public String name;
}
