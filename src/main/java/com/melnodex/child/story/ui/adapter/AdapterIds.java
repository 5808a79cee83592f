/*
 * Base RecyclerView adapter that places a FilterableList of data items between a counted run of
 * header slots and a counted run of footer slots. Adapter positions run headers first, then data,
 * then footers. getItemViewType, getItem and the notify calls all shift by headerCount, so callers
 * can work in data indexes. Subclasses supply the views. This class only tracks the counts, the
 * list and the click listeners, and sends RecyclerView change notifications after each mutation.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import com.melnodex.base.utils.CollectionUtil;

public abstract class AdapterIds<T extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<T> {

	protected Context context;

	/**
	 * All header slots share HEADER_TYPE and all footer slots share FOOTER_TYPE, so a type never
	 * identifies one particular header or footer.
	 */
	protected static final int HEADER_TYPE = 0;
	protected static final int FOOTER_TYPE = 1;
	protected static final int ITEM_TYPE = 2;
	public interface OnItemClickListener{
		public void onItemClick(int position,View v);
	}

	protected com.melnodex.child.story.data.FilterableList<V> data;

	protected View.OnClickListener clickListener;

	//在所有item之前的预留空栏数量
    protected int headerCount;
    //添加在最后的footerView数量
	protected int footerCount;
	protected OnItemClickListener itemClickListener;

	protected static int headerTypeCount = 2;

	class SimpleViewHolder extends RecyclerView.ViewHolder {

		public SimpleViewHolder(View itemView) {
			super(itemView);
		}
	}


	public AdapterIds(Context context) {
		headerCount = 0;
		footerCount = 0;
		data = new com.melnodex.child.story.data.FilterableList<V>();
		this.context = context;
	}

	/**
	 * 在Footer中添加一个element
	 */
	public void addFooter(){
		footerCount++;
		// Runs after the increment, so getItemCount()-1 is the new last slot.
		notifyItemInserted(getItemCount()-1);
	}

	/**
	 * 在Footer中删除一个element
	 */
	public void removeFooter(){
		if(footerCount > 0){
			// Notifies before the decrement, so getItemCount()-1 still points at the last footer
			// slot. With no footers nothing happens.
			notifyItemRemoved(getItemCount()-1);
			footerCount--;
		}
	}

	/**
	 * 在Header中添加一个element
	 */
	public void addHeader(){
		headerCount++;
		notifyItemInserted(0);
	}

	public void appendAll(List<V> items) {
		if (items != null) {
			// Appended items start at adapter position size+headerCount. For example, 2 headers
			// and 5 items give position 7.
			int start = data.size() + headerCount;
			data.addAll(items);
			notifyItemRangeInserted(start,items.size());
		}
	}

	/**
	 * 取数的时候要考虑到头部和尾部
	 * @param position 取数位置
	 * @return 对应位置的数据, 越界时返回null
	 */
	public V getItem(int position) {
		// Converts the adapter position to a data index. Header and footer positions fall outside
		// 0..size-1 and yield null.
		position -= headerCount;
		if (position < 0 || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public int getItemCount() {
		return data.size() + headerCount + footerCount;
	}

	@Override
	public int getItemViewType(int position) {
		// With 1 header and 3 items, position 0 is a header and positions 1 to 3 are items.
		// Positions 4 and up are footers, because position+1 then exceeds 4.
		if(position < headerCount){
			return HEADER_TYPE;
		}else{
			int itemCount = data.size() + headerCount;
			if(position+1 > itemCount){
				return FOOTER_TYPE;
			}else{
				return ITEM_TYPE;
			}
		}
	}

	public int getHeaderCount(){
		return headerCount;
	}

	/**
	 * position is a data index, not an adapter position, and it may equal size to append. A
	 * position outside 0..size, or an empty or null list, is ignored without notifying.
	 */
	public void insertAll(int position, List<V> items) {
		if (CollectionUtil.isEmpty(items)) {
			return;
		}
		if (position > data.size() || position < 0) {
			return;
		}
		data.addAll(position,items);

		notifyItemRangeInserted(position + headerCount,items.size());
	}

	public boolean isEmpty() {
		return data == null || data.size() == 0;
	}

    /**
     * Binds the listener present at call time, and attaches nothing if none is set yet. The
     * captured position is passed on unchanged.
     */
    public void setItemClick(View child, final int position){
        if(itemClickListener!=null)
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position,v);
                }
            });
    }

	public void setClickListener(View.OnClickListener click) {
		clickListener = click;
	}


	public void setOnItemClickListener(OnItemClickListener listener){
		itemClickListener = listener;
	}

	/**
	 * A null source keeps the current list but still triggers a full refresh. The list is stored
	 * by reference, so later changes the caller makes to it show up here.
	 */
	public void setData(com.melnodex.child.story.data.FilterableList<V> source) {
		if (source != null) {
			data = source;
		}
		notifyDataSetChanged();
	}

    /**
     * Clears the current list in place, which also empties a list that was handed in through
     * setData.
     */
    public void clear(){
        data.clear();
        notifyDataSetChanged();
    }

	public com.melnodex.child.story.data.FilterableList<V> getData() {
		return data;
	}
}
