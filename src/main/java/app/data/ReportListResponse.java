/*
 * Serializable wrapper around a list of ReportItem entries; the list is null until assigned.
 */
package app.data;

import java.io.Serializable;
import java.util.List;

public class ReportListResponse implements Serializable {
  public List<ReportItem> data;
}
