/*
 * Batch of Notice entries with two timestamps; messages is final and never null.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

public class NoticeList {
  public long lmTime;
  public long deltaTime;
  public final List<Notice> messages = new ArrayList<Notice>();
}
