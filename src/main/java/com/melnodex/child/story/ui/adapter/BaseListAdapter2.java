/*
 * Adapter base that backs the header and footer slot types of AdapterIds with one stored view
 * each. Creation of item views is handed to subclasses through onCreateItemViewHolder. Setting a
 * view both stores it and adds a slot, and removing the footer drops the view and one slot. When a
 * slot exists without a view, a blank View is created so a holder can still be built.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 加载footer的Adapter
 * @param <V> 数据类型
 */
public abstract class BaseListAdapter2<V> extends AdapterIds<RecyclerView.ViewHolder,V> {

    private View headerView;
    private View footerView;

    public BaseListAdapter2(Context context){
        super(context);

    }

    @Override
    public void removeFooter(){
        // Cleared before the slot is removed, so hasFooter reports false even while further footer
        // slots remain.
        footerView = null;
        super.removeFooter();
    }

    /**
     * 返回Footer视图, 未设置时返回空View
     * @return view
     */
    protected View getFooterView(){
        if(footerView == null){
            return new View(context);
        }
        return footerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == FOOTER_TYPE){
        }
    }

    /**
     * 创建Item view holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        // Every header slot has HEADER_TYPE, so each header holder is built around the same stored
        // headerView.
        if(viewType == HEADER_TYPE){
            View v = getHeaderView();
            return new SimpleViewHolder(v);
        } else if(viewType == FOOTER_TYPE){
            View v = getFooterView();
            return new SimpleViewHolder(v);
        } else{
            return onCreateItemViewHolder(li,parent, viewType);
        }
    }

    protected View getHeaderView(){
        if(headerView == null){
            return new View(context);
        }
        return headerView;
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType);

    public boolean hasFooter(){
        return footerView != null && footerCount > 0;
    }

    /**
     * 添加视图到Footer
     * @param view
     */
    public void setFooterView(View view){
        // Each call adds another footer slot as well as storing the view, so calling it again to
        // swap views grows the footer count.
        footerView = view;
        addFooter();
    }

    public void setFooterVisible(boolean val){
        // Only false has an effect; true leaves the footer view and count as they are.
        if(!val){
            removeFooter();
        }
    }

    /**
     * 添加视图到Header
     * @param view
     */
    public void setHeaderView(View view){
        headerView = view;
        addHeader();
    }
}
