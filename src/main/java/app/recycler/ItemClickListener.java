/*
 * Callback that receives an item action's type, row position and payload.
 */
package app.recycler;

public interface ItemClickListener {

    /**
     * 触发动作
     * @param type 动作类型
     * @param index 位置索引
     * @param target 目标对象
     */
    void onItemClick(int type, int index, Object target);
}
