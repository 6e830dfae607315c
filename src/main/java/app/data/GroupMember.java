/*
 * Serializable group member whose uid is its identity for equality and hashing, with a role, a
 * permission bit set and a device list.
 */
package app.data;

import java.io.Serializable;
import java.util.List;

/**
 * POJO that represents a group member
 *
 */

public class GroupMember implements Serializable {
  public String uid;
  public int role;
  public int permit;
  public String name;

  public List<DeviceInfo> devices;

  public GroupMember() {
    // permit starts at -1, which has every bit set, so canManage returns true until a real value
    // is assigned.
    this.permit = -1;
  }

  public GroupMember(String uid, int role) {
    this.uid = uid;
    this.role = role;
    this.permit = -1;
  }

  /**
   * A member whose role is set (0 when the server gave none) has joined and is shown.
   */
  public boolean isOnMap() {
    return role != 0;
  }

  /** Bit 4 of permit (allowViewLbs): the member lets the group see the location (set by default). */
  public boolean isLocationVisible() {
    return (permit & 4) != 0;
  }

  /** The row of the current user. */
  public boolean isSelected() {
    return UserInfo.currentUid.equals(uid);
  }

  public boolean isAdmin() {
    return role == 1;
  }

  public boolean canManage() {
    // Tests the bit with value 4: permit 6 (binary 110) gives true, permit 3 (binary 011) gives
    // false.
    return (permit & 4) != 0;
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this || (uid != null && obj instanceof GroupMember && uid.equals(((GroupMember) obj).uid));
  }

  @Override
  public int hashCode() {
    // Agrees with equals: members with the same uid share a hash, and a member without a uid falls
    // back to identity hashing, matching its identity-only equality.
    return uid != null ? uid.hashCode() : super.hashCode();
  }
}
