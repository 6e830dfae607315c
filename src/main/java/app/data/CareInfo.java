/*
 * Care relation between a user and a group; allow_lbs defaults to true.
 */
package app.data;

public class CareInfo {

    public int role;

    public int code;

    public String care_id;

    public String user_id;

    public String group_id;

    public String name;

    public boolean set_top;

    public boolean allow_lbs = true;

    public long since;

    public CareInfo(String user_id, String group_id){
        this.user_id = user_id;
        this.group_id = group_id;
        role = 9;
    }

    @Override
    public boolean equals(Object o) {
        // Matches on both user_id and care_id, calling equals on this object's user_id, so
        // user_id must be set; care_id may be null.
        return o==this || ((o instanceof CareInfo) && user_id.equals(((CareInfo) o).user_id)
                && (this.care_id == null ? ((CareInfo) o).care_id == null
                        : this.care_id.equals(((CareInfo) o).care_id)));
    }
}
