/*
 * Simple pair of a name and an integer index, both set by the constructor.
 */
package app.data;

public class IndexedName {
  public String name;
  public int index;

  public IndexedName(String name, int index) {
    this.name = name;
    this.index = index;
  }
}
