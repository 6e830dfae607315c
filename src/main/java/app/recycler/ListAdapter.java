/*
 * Adds multi-selection by position on top of BaseListAdapter, kept in selection as a sorted list
 * of row indexes. Payload type 3 carries a Boolean selected state. Type 3 actions arriving at
 * onItemClick update the selection, dispatchPayload pushes the state to rows, and bindItem
 * re-sends it for each bound row. replaceAll and clear empty the selection together with the data.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ListAdapter<VH extends BaseViewHolder<DATA>, DATA> extends BaseListAdapter<VH, DATA> {

    public final SelectionSet selection = new SelectionSet();

    public ListAdapter(ItemClickListener listener){
        super(listener);
    }

    @Override
    public void replaceAll(List<DATA> list){
        selection.positions.clear();
        super.replaceAll(list);
    }

    public void setSelected(int index, boolean selected){
        if(selected) {
            selection.insertSorted(index);
        }else {
            // The Integer cast picks remove(Object), deleting the value index rather than the
            // element stored at that slot.
            selection.positions.remove((Integer)index);
        }
        final Object data = selected;
        dispatchPayload(3, index, data);
    }

    public void dispatchSelected(int index, boolean selected){
        final Object data = selected;
        dispatchPayload(3, index, data);
    }

    @Override
    public void onItemClick(int type, int position, Object data) {
        if(type==3 && (data instanceof Boolean)){
            boolean selected = (Boolean)data;
            if(selected){
                selection.insertSorted(position);
            }else{
                selection.positions.remove((Integer) position);
            }
        }
        super.onItemClick(type, position, data);
    }

    @Override
    public void dispatchPayload(int type, int index, Object data){
        // With NO_POSITION, true selects every row and sends events only for rows newly added,
        // while false deselects each selected row.
        if(type==3){
            if(index==RecyclerView.NO_POSITION){
                if((Boolean)data){
                    int len = getItemCount();
                    for(int i=0; i<len; i++){
                        boolean add = selection.insertSorted(i);
                        if(add){
                            dispatchSelected(i, true);
                        }
                    }
                }else{
                    // Positions are cleared only after the loop, since dispatchSelected needs them
                    // and removing during the for-each would throw
                    // ConcurrentModificationException.
                    for(int i : selection.positions){
                        dispatchSelected(i, false);
                    }
                    selection.positions.clear();
                }
            }else{
                super.dispatchPayload(type, index, data);
            }
        }else{
            super.dispatchPayload(type, index, data);
        }
    }

    @Override
    public void bindItem(VH holder, int index){
        super.bindItem(holder, index);
        holder.onPayload(3, 0, selection.positions.contains((Integer) index));
    }

    @Override
    public void clear(){
        selection.positions.clear();
        super.clear();
    }
}
