/*
 * Plain record of a name with four integer counts.
 */
package app.data;

public class Diagnosis {
  public String name;
  public int certain;
  public int suspected;
  public int dead;
  public int recure;
}
