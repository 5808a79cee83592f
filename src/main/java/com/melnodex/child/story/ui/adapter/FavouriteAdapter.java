/*
 * List adapter for CommonBean rows shown in a CategoryHolder, each with a 1-based index, the title
 * and a favourite icon. getView obtains the row and its holder through HolderView from a shared
 * template, then binds the item at that position.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.viewholder.HolderView;
import com.melnodex.child.story.ui.adapter.viewholder.ItemBinder;
import com.melnodex.child.story.ui.adapter.viewholder.items.CategoryHolder;

public class FavouriteAdapter extends BaseListAdapter<CommonBean> implements ItemBinder<CategoryHolder, CommonBean> {


	private CategoryHolder holderTemplate = new CategoryHolder();

	public FavouriteAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindView(CategoryHolder holder, CommonBean bean, int position) {
		// Two trailing spaces pad the number, so position 0 shows "1  ".
		String index = (position + 1) + "  ";
		holder.index.setText(index);
		
		holder.title.setText(bean.title);
		// isLocal selects the checked icon; otherwise the normal one is shown.
		holder.favButton.setImageResource(bean.isLocal ? R.drawable.icon_favourite_checked
				: R.drawable.icon_favourite_normal);
		// The tag carries the row position so the one shared listener can tell which row's button
		// was tapped.
		holder.favButton.setTag(position);
		holder.favButton.setOnClickListener(itemClickListener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = new HolderView.HolderBuilder<CategoryHolder>().withHolder(holderTemplate).obtain(context,
				convertView, parent);
		// With no items, the row is returned without binding.
		if(items == null || items.size()==0){
			return holderView.getView();
		}
		CommonBean bean = getItem(position);
		bindView((CategoryHolder) holderView.getHolder(), bean, position);
		return holderView.getView();
	}
}
