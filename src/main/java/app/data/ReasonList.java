/*
 * Serializable holder of an integer list that is created with the object and never reassigned.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReasonList implements Serializable {
  public final List<Integer> reason = new ArrayList<>();
}
