/*
 * Generic list adapter that pairs BaseListAdapter with a holder template. For each row it asks
 * HolderView to obtain the view and holder from the template, convertView and parent, then calls
 * bindView with the item at that position. Subclasses pass the template to the constructor and
 * override bindView, whose default here does nothing.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.adapter.viewholder.HolderView;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;
import com.melnodex.child.story.ui.adapter.viewholder.ItemBinder;

public class HolderAdapter<T extends InflatableHolder, D> extends BaseListAdapter<D>
        implements ItemBinder<T, D> {

    private T holderTemplate;

    public HolderAdapter(Context context, T template) {
        super(context);
        holderTemplate = template;
    }

    protected T getHolderTemplate() {
        return holderTemplate;
    }

    @Override
    public void bindView(T holder, D bean, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = new HolderView.HolderBuilder<T>().withHolder(holderTemplate).obtain(context, convertView, parent);
        // With missing or empty data, the row is returned unbound.
        if(items == null || items.size()==0){
            return holderView.getView();
        }
        D data = getItem(position);
        // The cast is unchecked, so the holder HolderView returns must really be of the template's
        // type T.
        bindView((T) holderView.getHolder(), data, position);
        return holderView.getView();
    }

}
