/*
 * Wrapper around a list of LikeItem entries, null until assigned.
 */
package app.data;

import java.util.List;

public class WangkeListResponse {
  public List<LikeItem> data;
}
