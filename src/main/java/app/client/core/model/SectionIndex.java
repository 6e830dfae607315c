package app.client.core.model;

/**
 * One letter of the country picker's index: its title and the list position of its header.
 */
public class SectionIndex {

    public final String name;
    public final int index;

    public SectionIndex(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
