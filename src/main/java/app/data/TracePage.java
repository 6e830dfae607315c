/*
 * Page of TraceItem records, along with next and maxdays integers.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

public class TracePage {
    public final List<TraceItem> data = new ArrayList<>();

    public int next;
    public int maxdays;
}
