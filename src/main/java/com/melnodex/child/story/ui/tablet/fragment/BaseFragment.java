/*
 * Base for the tablet page fragments, loading data lazily: loadData runs once, and only after the
 * view exists and the fragment has been made visible. onCreateView inflates getLayoutId, calls
 * initViews, marks viewCreated and tries to load; setUserVisibleHint updates visible and either
 * tries to load or calls onHidden. Whichever of the two events comes second triggers the load.
 * Subclasses supply the layout, the view setup and the load.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 Abstract class for all fragments.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected int type;
    protected boolean visible;
    public boolean viewCreated;
    public boolean dataLoaded;
    protected String tag = "";
    protected Activity hostActivity;

    /**
     * Returns this so it can be chained after construction.
     */
    public BaseFragment setTypeAndTag(int type, String tag) {
        this.type = type;
        this.tag = tag;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context fails this cast.
        hostActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        rootView = inflater.inflate(getLayoutId(), null);
        if (rootView != null) {
            initViews();
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
            viewCreated = true;
            tryLoadData();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: if the visibility hint arrives before onCreateView, viewCreated is still false,
        // so nothing loads here and the load happens in onCreateView's own tryLoadData.
        if (getUserVisibleHint()) {
            visible = true;
            loadIfVisible();
        } else {
            visible = false;
            onHidden();
        }
    }

    protected void loadIfVisible() {
        tryLoadData();
    }

    protected void onHidden(){}

    protected void tryLoadData() {
        // dataLoaded is set before loadData runs, so a second call during or after loading does
        // nothing; because the flag is public, a caller can reset it to allow another load.
        if (viewCreated && visible && !dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Load data
     */
    protected abstract void loadData();

    /**
     * Get the layout resource id
     *
     * @return layout id
     */
    @LayoutRes
    abstract protected int getLayoutId();

    /**
     * Init views
     */
    protected abstract void initViews();

    /**
     * Only valid after onCreateView has set rootView; calling it earlier throws a
     * NullPointerException.
     */
    protected View findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public void showToast(String message){
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
