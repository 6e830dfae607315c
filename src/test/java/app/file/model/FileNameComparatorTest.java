package app.file.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileNameComparatorTest {

    private static FileItem named(String name) {
        FileItem item = new FileItem("/sdcard/" + name);
        item.name = name;
        return item;
    }

    /** Names sort without case; a missing name goes first and a missing item last, from either side. */
    @Test
    public void sortsByNameWithMissingNamesFirstAndMissingItemsLast() {
        FileItem b = named("b.txt");
        FileItem a = named("A.txt");
        FileItem unnamed = named(null);
        List<FileItem> files = new ArrayList<>(Arrays.asList(b, null, a, unnamed));
        files.sort(new FileNameComparator());
        assertEquals(Arrays.asList(unnamed, a, b, null), files);
        files.sort(new FileNameComparator().reversed());
        assertEquals(Arrays.asList(null, b, a, unnamed), files);
    }
}
