/*
 * Serializable group with a member list; it is identified by id for equality and hashing, and so
 * also for list lookups.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo implements Serializable {

    /**
     * Defaults to an empty string, so two groups built with only a name are equal, e.g. new
     * GroupInfo("A") equals new GroupInfo("B").
     */
    public String id = "";
    public String desc = "";
    public String name;
    public final List<GroupMember> members = new ArrayList<>();
    public String careUserId;

    public GroupInfo(){

    }

    public GroupInfo(String name, String id){
        this.name = name;
        this.id = id;
    }

    public GroupInfo(String name){
        this.name = name;
    }

    /**
     * uid must be non-null; returns the position of the first member with that uid, or -1 if none
     * has it.
     */
    public int indexOfMember(String uid){
        for(int i=0; i<members.size(); i++){
            if(uid.equals(members.get(i).uid)){
                return i;
            }
        }
        return -1;
    }

    public GroupMember removeMember(String uid){
        int index = indexOfMember(uid);
        if(index!=-1){
            return members.remove(index);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if(o==this)
            return true;
        else return (o instanceof GroupInfo) && (id!=null && id.equals(((GroupInfo) o).id));
    }

    @Override
    public int hashCode() {
        return id!=null ? id.hashCode() : super.hashCode();
    }
}
