package com.melnodex.child.story.ui.frg.record;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selects the tapped sound effect and applies it to the studio.
 */
class EffectItemClickListener implements AdapterView.OnItemClickListener {
    final TongingCtrlView owner;

    EffectItemClickListener(TongingCtrlView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped index is stored before the effect is applied.
        owner.effectAdapter.setSelectedIndex(position);
        owner.applySelectedEffect();
    }
}
