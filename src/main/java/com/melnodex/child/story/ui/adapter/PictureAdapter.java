/*
 * Binds picture book items into ViewHolderRefs rows: cover image, title, page count and tags. The
 * favourite button becomes a delete button that shows only in edit mode. It sends clicks to the
 * shared item click listener, with the row position as its tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.viewholder.items.ViewHolderRefs;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;

/**
 * Picture book rows: cover, title and page count. In edit mode the row button deletes the book.
 */
public class PictureAdapter extends HolderAdapter<ViewHolderRefs, CommonBean> {
    private boolean editMode;

    public PictureAdapter(Context context) {
        super(context, new ViewHolderRefs());
    }

    /**
     * refresh redraws the rows, so the delete button appears or hides at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refresh();
    }

    @Override
    public void bindView(ViewHolderRefs holder, CommonBean bean, int position) {
        // Writes the row position back into the item, so each shown item carries its current
        // index.
        bean.position = position;
        ImageDisplayManager.getInstance().displayDefault(holder.cover, bean.image);
        holder.title.setText(bean.title);
        // The count reads 共N页, for example 共12页 for a book of twelve pages.
        holder.count.setText("共" + bean.childCount + "页");
        holder.favourite.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.favourite.setImageResource(R.drawable.icon_mine_delete);
        // The click listener reads this tag to learn which row's book to delete.
        holder.favourite.setTag(position);
        holder.favourite.setOnClickListener(itemClickListener);
        TagBinder.applyTagsFromBean(holder.tag, bean);
    }
}
