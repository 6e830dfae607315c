/*
 * Result holding a count and a list of AppUsage entries.
 */
package app.data;

import java.util.List;

public class ListResult {

    public long count;
    public List<AppUsage> data;
}
