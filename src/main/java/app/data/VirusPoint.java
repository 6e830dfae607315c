/*
 * Serializable point with an address and its coordinates kept as a list of strings.
 */
package app.data;

import java.io.Serializable;
import java.util.List;

public class VirusPoint implements Serializable {
  public String addr;
  public List<String> coordinates;
}
