package com.melnodex.child.story.ui.tablet.fragment;

import android.view.View;
import android.view.ViewGroup;

/**
 * The filter bar of the song and story pages. Each child view of the bar is one filter and
 * carries its category id as its tag; tapping one selects it and reports its id.
 */
class ConditionSelector implements View.OnClickListener {
    interface Listener {
        void onConditionSelected(String categoryId);
    }

    private final ViewGroup bar;
    private final Listener listener;

    ConditionSelector(View bar, Listener listener) {
        // The bar must be a ViewGroup, or the cast fails. Only children present now get the
        // listener.
        this.bar = (ViewGroup) bar;
        this.listener = listener;
        for (int i = 0; i < this.bar.getChildCount(); i++) {
            this.bar.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setSelected(bar.getChildAt(i) == v);
        }
        // A child without a tag is highlighted but reports nothing.
        if (v.getTag() != null) {
            listener.onConditionSelected(v.getTag().toString());
        }
    }
}
