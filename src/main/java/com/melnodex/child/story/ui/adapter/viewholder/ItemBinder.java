package com.melnodex.child.story.ui.adapter.viewholder;

/**
 * 用于根据数据填充列表项
 *
 * @param <T> holder类型
 * @param <D> 数据类型
 */
public interface ItemBinder<T, D> {
    /**
     * Fills the holder's views from data. position is the row's index.
     */
    void bindView(T holder, D data, int position);
}
