/*
 * Pairs an inflated list-item view with its InflatableHolder and stores the pair as the view's
 * tag, in the convertView reuse pattern. HolderBuilder keeps a prototype holder. For a new row it
 * copies the prototype, inflates the view through the copy and wraps both. For a recycled view it
 * reads the wrapper back from the tag.
 */
package com.melnodex.child.story.ui.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项容器。
 */
public class HolderView<T extends InflatableHolder> {
    private View view;
    private T holder;

    public View getView() {
        return view;
    }

    public T getHolder() {
        return holder;
    }

    public void bindView(View view) {
        this.view = view;
        view.setTag(this);
    }

    private HolderView(T holder) {
        this.holder = holder;
    }

    public static class HolderBuilder<T extends InflatableHolder> {

        private T holder;

        /**
         * withHolder must be called before a null inputView arrives, and a non-null inputView must
         * carry a HolderView tag set by bindView.
         */
        public HolderView<T> obtain(Context context, View inputView, ViewGroup parent) {
            View view;
            HolderView<T> convertedView;
            if (inputView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                T h = (T) holder.copy();
                view = h.createView(parent, inflater);
                convertedView = new HolderView<T>(h);
            } else {
                view = inputView;
                convertedView = (HolderView<T>) inputView.getTag();
            }
            // Runs on both paths, so the tag always points at the returned wrapper.
            convertedView.bindView(view);
            return convertedView;
        }

        public HolderBuilder<T> withHolder(T holderRef) {
            holder = holderRef;
            return this;
        }
    }

}
