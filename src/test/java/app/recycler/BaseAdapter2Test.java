package app.recycler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.language.LanguageAdapter;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapter2Test {

    /** Removing a row by position keeps the selection on its item, or moves it up from a removed last row. */
    @Test
    public void removingByPositionKeepsTheSelectionOnItsItem() {
        LanguageAdapter adapter = new LanguageAdapter(null);
        adapter.insertAll(0, Arrays.asList("", "English", "Chinese"));
        adapter.select(2);
        adapter.removeAt(0);
        assertEquals("Chinese", adapter.getItem(adapter.selectedPosition));
        adapter.removeAt(1);
        assertEquals(0, adapter.selectedPosition);
    }
}
