/*
 * Page of Moment entries with integer size and page values.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

public class MomentPage {
    public final List<Moment> data = new ArrayList<>();

    public int size;
    public int page;
}
