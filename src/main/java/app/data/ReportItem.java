/*
 * Serializable pairing of a uid with its list of WangkeItem reports.
 */
package app.data;

import java.io.Serializable;
import java.util.List;

public class ReportItem implements Serializable {
  public String uid;
  public List<WangkeItem> reports;
}
