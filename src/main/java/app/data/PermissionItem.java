/*
 * Pair of an integer type and value, both zero when built empty.
 */
package app.data;

public class PermissionItem {

    public int type;

    public int value ;

    public PermissionItem(int type, int value){
        this.type = type;
        this.value = value;
    }

    public PermissionItem(){

    }
}
