/*
 * Confirm handler of the delete dialog: it reports the held bean to BeanActionManager, and a
 * DeleteCallback built on this listener handles the outcome.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.BeanActionManager;

class DeleteClickListener implements View.OnClickListener {
    final CommonBean bean;
    final SongActionListener owner;

    @Override
    public void onClick(View v) {
        BeanActionManager.getInstance().reportAction(bean, new DeleteCallback(this));
    }

    DeleteClickListener(SongActionListener owner, CommonBean bean) {

        this.owner = owner;
        this.bean = bean;
    }


}
