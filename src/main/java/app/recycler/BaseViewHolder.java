/*
 * Row holder that keeps the bound item and forwards clicks and custom events to the listener, with
 * its position taken from getAdapterPosition(). The on-methods are empty hooks for subclasses: the adapter calls
 * onAttached from onViewAttachedToWindow, onDetached from onViewDetachedFromWindow, onRecycled from onViewRecycled, and onPayload during payload dispatch.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<DATA> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ItemClickListener listener;
    public DATA item;

    public BaseViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        // Every tap on the row view becomes action type 1 carrying the bound data.
        itemView.setOnClickListener(this);
    }

    public void bind(DATA data){
        this.item = data;
    }

    @Override
    public void onClick(View view) {
        dispatchClick(1);
    }

    public void dispatchClick(int type){
        DATA data = this.item;
        listener.onItemClick(type, getAdapterPosition(), data);
    }

    public void dispatchEvent(int type, Object data){
        final int index = getAdapterPosition();
        listener.onItemClick(type, index, data);
    }

    public void onAttached(){

    }

    public void onDetached(){

    }

    public void onRecycled(){

    }

    public void onPayload(int type, int subtype, Object data){
    }
}
