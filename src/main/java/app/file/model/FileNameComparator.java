/*
 * Sorts file items by name, ignoring case. Null items sort after all others, and items with a null
 * name sort before named ones.
 */
package app.file.model;

import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        final FileItem f1 = (FileItem) o1;
        final FileItem f2 = (FileItem) o2;
        if (f1 == null) {
            return f2 == null ? 0 : 1;
        } else if (f2 == null) {
            return -1;
        }
        final String name1 = f1.name;
        if (name1 == null) {
            return f2.name == null ? 0 : -1;
        } else if (f2.name == null) {
            return 1;
        }
        // For example, "apple" against "Banana" gives a negative result, so "apple" comes first
        // even though the B is uppercase.
        return name1.compareToIgnoreCase(f2.name);
    }
}
