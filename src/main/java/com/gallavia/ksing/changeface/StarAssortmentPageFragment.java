/*
 * Shows one page of star zips in a grid. newInstance stores the page index and face list, and
 * onCreateView inflates the layout, creates a FaceZipAdapter, then binds the zips of
 * faces[pageIndex]. Item clicks are handled by a StarItemClickListener built with this fragment,
 * and a ZipSelectListener can be set for zip selection callbacks.
 */
package com.gallavia.ksing.changeface;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.gallavia.ksing.R;
import com.gallavia.ksing.bean.ChangeFaceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Star分页 Fragment
 */

@SuppressLint("InflateParams")
public class StarAssortmentPageFragment extends Fragment {

    /**
     * Empty until newInstance replaces it with the caller's list.
     */
    List<ChangeFaceList.Content.Result.Face> faces = new ArrayList<>();
    int pageIndex;

    private GridView gridView;
    private FaceZipAdapter adapter;
    public ZipSelectListener listener;
    private View rootView;


    /**
     * The faceIndex argument is stored as pageIndex.
     */
    public static StarAssortmentPageFragment newInstance(int faceIndex, List<ChangeFaceList.Content.Result.Face> faces) {
        StarAssortmentPageFragment facePageStar = new StarAssortmentPageFragment();
        facePageStar.pageIndex = faceIndex;
        facePageStar.faces = faces;
        return facePageStar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_star_assortment_page, container, false);
        initViews();
        bindAdapterData();
        return rootView;
    }

    private void initViews() {
        adapter = new FaceZipAdapter(getActivity());
        gridView = (GridView) rootView.findViewById(R.id.gv_star);
        gridView.setAdapter(adapter);
        // The click listener is handed this fragment rather than the adapter.
        gridView.setOnItemClickListener(new StarItemClickListener(this));
    }

    private void bindAdapterData() {
        // Unlike the other page, there is no empty check here. If pageIndex is outside faces,
        // including the default empty list, get throws IndexOutOfBoundsException.
        adapter.setZipList(faces.get(pageIndex).zips);
    }

    public void setListener(ZipSelectListener listener) {
        this.listener = listener;
    }

    public interface ZipSelectListener {
        void onZipSelected(ChangeFaceList.Content.Result.Face.Zip zip);
    }

}
