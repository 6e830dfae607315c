/*
 * Adds single selection to BaseListAdapter as selectedPosition, which is NO_POSITION when nothing
 * is selected. The state reaches rows as payload type 3 with a Boolean, and bindItem re-sends it
 * on every bind. insert, remove, removeAt and clear adjust selectedPosition so it keeps following its item.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter2<VH extends BaseViewHolder<DATA>, DATA> extends BaseListAdapter<VH, DATA> {

    public int selectedPosition = RecyclerView.NO_POSITION;

    public BaseAdapter2(ItemClickListener listener){
        super(listener);
    }

    public void updateSelected(boolean updated){
        if(selectedPosition>=0){
            for(BaseViewHolder holder : holders){
                if(selectedPosition==holder.getAdapterPosition()){
                    holder.onPayload(3, 0, updated);
                    break;
                }
            }
        }
    }

    public void select(int index){
        // One pass over the tracked holders deselects the old row and selects the new one; when
        // index equals the old position, that holder gets false and then true.
        for(BaseViewHolder holder : holders){
            int p = holder.getAdapterPosition();
            if(selectedPosition==p){
                holder.onPayload(3, 0, false);
            }
            if(index==p){
                holder.onPayload(3, 0, true);
            }
        }
        selectedPosition = index;
    }

    @Override
    public void onItemClick(int type, int position, Object data) {
        if(type==3){
            // A type 3 action from a different row deselects the old holder and records the new
            // position; the action is forwarded to the listener either way.
            if(selectedPosition!=position){
                updateSelected(false);
                selectedPosition = position;
            }
            if(listener!=null)
                listener.onItemClick(type, position,  data);
        }else{
            if(listener!=null)
                listener.onItemClick(type, position,  data);
        }
    }

    @Override
    public void insert(int index, DATA item){
        super.insert(index, item);
        if(selectedPosition!=RecyclerView.NO_POSITION && selectedPosition>=index){
            // selected item moved
            selectedPosition ++;
        }
    }

    @Override
    public void bindItem(VH holder, int index){
        super.bindItem(holder, index);
        holder.onPayload(3, 0, selectedPosition==index);
    }

    @Override
    public int remove(DATA item){
        int index = super.remove(item);
        if(index!=RecyclerView.NO_POSITION){
            if(selectedPosition>index){
                selectedPosition --;
            }else if(selectedPosition==index){
                // e.g. with 3 items and row 2 selected, removing row 2 leaves 2 items, so the
                // selection moves to 1; removing the only item leaves -1, and the listener then
                // gets position -1.
                if(index==getItemCount()){
                    // row removed is the last one
                    selectedPosition --;
                }
                updateSelected(true);
                super.onItemClick(3, selectedPosition, true);
            }
        }
        return index;
    }

    @Override
    public DATA removeAt(int index){
        int count = getItemCount();
        DATA data = super.removeAt(index);
        // The selection follows its item as in remove.
        if(getItemCount()<count){
            if(selectedPosition>index){
                selectedPosition --;
            }else if(selectedPosition==index){
                if(index==getItemCount()){
                    selectedPosition --;
                }
                updateSelected(true);
                super.onItemClick(3, selectedPosition, true);
            }
        }
        return data;
    }

    @Override
    public void clear(){
        selectedPosition = RecyclerView.NO_POSITION;
        super.clear();
    }
}
