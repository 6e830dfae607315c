/*
 * Response wrapper carrying a list of GroupInfo entries under groups.
 */
package app.data;

import java.util.List;

public class GroupsResponse {

    public List<GroupInfo> groups;
}
