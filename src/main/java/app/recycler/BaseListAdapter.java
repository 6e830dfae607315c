/*
 * Keeps row data in items and reports each change through the notifyItem* calls with the start position and
 * count. onBindViewHolder casts the holder and calls bindItem. The onView* hooks maintain holders, the list that
 * dispatchPayload uses to push typed events to rows. Holder actions come back through onItemClick
 * and go on to the constructor's listener, which may be null.
 */
package app.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<VH extends BaseViewHolder<DATA>, DATA> extends RecyclerView.Adapter implements ItemClickListener {

    public final ItemClickListener listener;
    public final List<DATA> items = new ArrayList<>(10);
    /**
     * Only holders listed here receive dispatchPayload events; onViewAttachedToWindow adds each holder once and
     * onViewRecycled always removes it.
     */
    public final List<VH> holders = new ArrayList<>(10);

    public LayoutInflater inflater;

    public BaseListAdapter(ItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Clearing first reports the old rows removed from position 0 before the new list is inserted
     * from position 0.
     */
    public void replaceAll(List<DATA> list){
        clear();
        insertAll(0, list);
    }

    /**
     * Matches by equals, so a UserInfo or GroupInfo with the same id replaces the stored object in
     * place; otherwise the item is appended.
     */
    public void addOrUpdate(DATA item){
        final int index = items.indexOf(item);
        if(index==-1){
            int pos = items.size();
            items.add(item);
            notifyItemInserted(pos);
        }else{
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(int type, int position, Object data) {
        if(listener !=null)
            listener.onItemClick(type, position,  data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VH) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        VH bh = (VH)holder;
        if(!holders.contains(bh)){
            holders.add(bh);
        }
        bh.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        VH bh = (VH)holder;
        // Holders for which isRecyclable() is true stay tracked until onViewRecycled removes them.
        if(!bh.isRecyclable()){
            holders.remove(bh);
        }
        bh.onDetached();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        VH bh = (VH)holder;
        holders.remove(bh);
        bh.onRecycled();
    }

    public void insert(int index, DATA item){
        int size = items.size();
        // An index at or past the end appends, e.g. insert(7, x) on 3 items puts x at position 3;
        // a negative index makes ArrayList throw.
        if(index<size){
            items.add(index, item);
            notifyItemRangeInserted(index, 1);
        }else{
            items.add(item);
            notifyItemInserted(size);
        }
    }

    public void add2(DATA item){
        int index = items.size();
        items.add(item);
        notifyItemInserted(index);
    }

    public void addAll(List<DATA> list){
        insertAll(items.size(), list);
    }

    public void addArray(DATA[] array){
        int index = items.size();
        if(array!=null && array.length>0){
            for(int i=0; i<array.length; i++){
                items.add(index+i, array[i]);
            }
            notifyItemRangeInserted(index, array.length);
        }
    }

    /**
     * index must lie in 0..items.size(); e.g. [A,B] with insertAll(1,[X,Y]) gives [A,X,Y,B] and
     * reports range (1, 2). Null or empty lists change nothing.
     */
    public void insertAll(int index, List<DATA> list){
        if(list!=null){
            int len = list.size();
            if(len>0){
                for(int i=0; i<len; i++){
                    items.add(index+i, list.get(i));
                }
                notifyItemRangeInserted(index, len);
            }
        }
    }

    /**
     * The inflater comes from the first parent's context and is reused; attachToRoot is false, so
     * the view is returned without being added to parent.
     */
    public View inflate(ViewGroup parent, int resource){
        if(inflater==null)
            inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(resource, parent, false);
    }

    public int indexOf(DATA item){
        return items.indexOf(item);
    }

    public DATA getItem(int index){
        return items.get(index);
    }

    /**
     * A real position reaches only the first tracked holder whose getAdapterPosition() matches it; NO_POSITION
     * reaches every tracked holder.
     */
    public void dispatchPayload(int type, int index, Object data){
        if(index!=RecyclerView.NO_POSITION){
            for(BaseViewHolder bh : holders){
                if(bh.getAdapterPosition()==index){
                    bh.onPayload(type, 0, data);
                    break;
                }
            }
        }else{
            for(BaseViewHolder holder : holders){
                holder.onPayload(type, 0, data);
            }
        }
    }

    public void bindItem(VH holder, int index){
        if(index<items.size())
            holder.bind(items.get(index));
    }

    public int remove(DATA item){
        int index = items.indexOf(item);
        if(index!=-1){
            items.remove(index);
            notifyItemRangeRemoved(index, 1);
        }
        return index;
    }

    public DATA removeAt(int index){
        DATA data = null;
        // Out-of-range indexes return null without changing anything.
        if(index>=0 && index<items.size()) {
            data = items.remove(index);
            notifyItemRangeRemoved(index, 1);
        }
        return data;
    }

    public void set(int index, DATA data){
        if(index!=-1){
            items.set(index, data);
            notifyItemRangeChanged(index, 1, null);
        }
    }

    public boolean update(DATA item){
        int index = items.indexOf(item);
        if(index!=-1){
            items.set(index, item);
            notifyItemChanged(index);
            return true;
        }
        return false;
    }

    public void clear(){
        // The size is read before clearing because it is the removed count that gets reported.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }
}
