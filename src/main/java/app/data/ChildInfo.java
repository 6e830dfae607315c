/*
 * Child record with nick, childId, age and type.
 */
package app.data;

public class ChildInfo {

    public String nick;
    public String childId;
    public int age;
    public int type;
}
