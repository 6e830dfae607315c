/*
 * Record of a name and four counts, linked to a following Diagnosis through next.
 */
package app.data;

public class ContactRecord {
  public String name;
  public int certain;
  public int suspected;
  public int dead;
  public int recure;
  public Diagnosis next;
}
