/*
 * Named case counts with a disabled flag and a link to a ContactRecord through next.
 */
package app.data;

public class CaseInfo {
    public int recure;          // 康复人数
    public int certain;         // 确诊人数
    public int dead;            // 死亡人数
    public int suspected;       // 待证实人数
    public boolean disabled;    // 禁用选项
    public String name;
    public ContactRecord next;
}
