/*
 * Shows CommonBean entries as plain text rows on BaseRecyclerAdapter, inflating frg_user_intro for
 * each item view and writing the bean's title into its content view.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;

public class UserIntroAdapter extends BaseRecyclerAdapter<CommonBean> {

    public UserIntroAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.frg_user_intro, parent, false);
        return new IntroViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null item leaves the row untouched, and so does any view type other than ITEM_TYPE, so
        // only rows of the item type receive text.
        CommonBean bean = getItem(position);
        if (bean == null) {
            return;
        }

        int itemType = getItemViewType(position);
        // The cast to IntroViewHolder is valid because onCreateItemViewHolder is the only shown
        // place that creates holders for this adapter.
        if (itemType == ITEM_TYPE) {
            IntroViewHolder headHolder = (IntroViewHolder) holder;
            headHolder.content.setText(bean.title);
        }
    }

    /**
     * Holds the single TextView, looked up once when the holder is created.
     */
    public class IntroViewHolder extends RecyclerView.ViewHolder {
        private TextView content;

        public IntroViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.item_content);
        }
    }
}
