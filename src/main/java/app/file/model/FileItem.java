/*
 * Plain serializable record for a file or folder entry, holding path, MIME type, time, type, size,
 * name, location strings and a free-form extra map. The picker code reads the extra map under keys
 * such as "files", "cover" and "marks". Equality depends on path alone.
 */
package app.file.model;

import java.io.Serializable;
import java.util.HashMap;

public class FileItem implements Serializable {
    public long uid;
    public String path;

    public String mime;
    public long time;
    public int type;
    public long size;
    public String name;

    public String root;
    public String uri;
    public String url;
    /**
     * The final field means the map itself is never replaced, but its entries can change, and
     * readers cast each value on the way out.
     */
    public final HashMap<String, Object> extra = new HashMap<>();

    public FileItem() {
    }

    public FileItem(String path) {
        this.path = path;
    }

    public FileItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof FileItem) {
            FileItem item = (FileItem) o;
            // Two items are equal only when this path is non-null and matches the other path, so
            // list calls such as contains and remove match items by path. Two items with null
            // paths are unequal unless they are the same object.
            return path != null && path.equals(item.path);
        }
        return false;
    }
}
