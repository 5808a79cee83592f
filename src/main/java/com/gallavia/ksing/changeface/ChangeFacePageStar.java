/*
 * Shows one page of face zips in a grid and keeps a single zip selected across every page of the
 * face list it was given. newInstance stores the page index, face list and prior selection, and
 * onCreateView then inflates the layout, builds a FaceZipAdapter and binds that page's zips. Item
 * clicks clear isSelect on every zip of every page before marking one cell and reporting the
 * choice to the SelectionListener. When a download finishes, the matching zip is checked against
 * its MD5, marked selectable, and removed from pendingZips, and then the handler is notified.
 */
package com.gallavia.ksing.changeface;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gallavia.ksing.R;
import com.gallavia.ksing.bean.ChangeFaceList;
import com.gallavia.ksing.download.ChangeFaceDownloadListener;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.FileUtils;
import com.gallavia.base.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Star分页 Fragment
 */

@SuppressLint("InflateParams")
public class ChangeFacePageStar extends Fragment implements AdapterView.OnItemClickListener, ChangeFaceDownloadListener {

    /**
     * Zips waiting on a download. A verified completion removes each entry whose tokenId matches.
     */
    List<ChangeFaceList.Content.Result.Face.Zip> pendingZips = new ArrayList<>();


    /**
     * onDownloadComplete sends DOWN_OVER to the handler.
     */
    public static final int DOWN_OVER = 1000;
    public static final int DOWN_START = 1001;
    public static final int DOWN_ERROR = 1002;

    /**
     * Starts at -1. onItemClick compares it with 1 to decide which cell gets the default mark back
     * after a deselect.
     */
    private int selectedType = -1;

    FaceZipAdapter adapter;
    private List<ChangeFaceList.Content.Result.Face> faces;//该集合包含多个页
    /**
     * Page on which selectedType applies. Only on that page with selectedType 1 does a deselect
     * re-mark position 1 instead of 0.
     */
    private int lastPageIndex;
    private int faceIndex;
    private GridView starGrid;
    private View rootView;
    private SelectionListener listener;

    /**
     * onDestroy clears this handler's pending messages.
     */
    private Handler handler = new StarPageHandler(this);


    /**
     * Use this instead of the constructor, because onCreateView reads faces and faceIndex, which
     * are only set here.
     */
    public static ChangeFacePageStar newInstance(int faceIndex, List<ChangeFaceList.Content.Result.Face> faces, int selectedType, int lastPageIndex) {
        ChangeFacePageStar facePageStar = new ChangeFacePageStar();
        facePageStar.faceIndex = faceIndex;
        facePageStar.faces = faces;
        facePageStar.selectedType = selectedType;
        facePageStar.lastPageIndex = lastPageIndex;
        return facePageStar;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the view is not attached here; the container attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_changeface_page_star, container, false);
        // initViews must run first, because bindAdapterData uses the adapter it creates.
        initViews();
        bindAdapterData();
        Logger.log(TAG, "onCreateView this: " + this);
        return rootView;
    }

    private void initViews() {
        starGrid = (GridView) rootView.findViewById(R.id.gv_star);
        // A transparent selector removes the grid's default press highlight.
        starGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new FaceZipAdapter(getActivity());
        starGrid.setAdapter(adapter);
        starGrid.setOnItemClickListener(this);

    }

    private void bindAdapterData() {
        // With null or empty faces the grid stays empty. Otherwise faceIndex must be a valid index
        // into faces.
        if (faces == null || faces.size() < 1) return;
        adapter.setZipList(faces.get(faceIndex).zips);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = adapter.zipList.get(position).type;
        switch (type) {
            case 0://默认、无脸模式
                // Tapping a type-0 cell that is already selected clears every selection on all
                // pages and restores the default mark. For example, with faceIndex 2,
                // lastPageIndex 2 and selectedType 1, zipList[1] is marked; in every other case
                // zipList[0] is. The listener then gets null.
                if (adapter.zipList.get(position).isSelect) {
                    for (int i = 0; i < faces.size(); i++) {
                        for (int j = 0; j < faces.get(i).zips.size(); j++) {
                            faces.get(i).zips.get(j).isSelect = false;
                        }
                    }
                    if (faceIndex == lastPageIndex && selectedType == 1) {
                        adapter.zipList.get(1).isSelect = true;
                    } else {
                        adapter.zipList.get(0).isSelect = true;
                    }
                    notifyZipSelected(null);
                    adapter.notifyDataSetChanged();
                } else {
                    // An unselected type-0 cell with status 2 becomes the only selected zip and is
                    // reported. Status 0 goes to findZipIndex, and any other status does nothing.
                    switch (adapter.zipList.get(position).status) {
                        case 2://可选
                            for (int i = 0; i < faces.size(); i++) {
                                for (int j = 0; j < faces.get(i).zips.size(); j++) {
                                    faces.get(i).zips.get(j).isSelect = false;
                                }
                            }
                            adapter.zipList.get(position).isSelect = true;
                            notifyZipSelected(adapter.zipList.get(position));
                            adapter.notifyDataSetChanged();
                            break;
                        case 0:
                            findZipIndex(faces.get(faceIndex).zips.get(position));
                            break;
                    }
                }
                break;
            case 1://无脸模式
                // Choosing no face marks this cell alone but reports null, because there is no zip
                // to apply.
                for (int i = 0; i < faces.size(); i++) {
                    for (int j = 0; j < faces.get(i).zips.size(); j++) {
                        faces.get(i).zips.get(j).isSelect = false;
                    }
                }
                adapter.zipList.get(position).isSelect = true;
                notifyZipSelected(null);
                adapter.notifyDataSetChanged();
                break;
            case 2://更多
                if (listener != null)
                    listener.onMoreClick();
                break;
        }


    }

    /**
     * A null zip means no face zip is chosen. Nothing is sent while no listener is set.
     */
    private void notifyZipSelected(ChangeFaceList.Content.Result.Face.Zip zip) {
        if (listener != null) {
            listener.onZipSelected(zip);
        }
    }

    //找到是哪个zip文件
    private void findZipIndex(ChangeFaceList.Content.Result.Face.Zip z) {
        for (int i = 0; i < pendingZips.size(); i++) {
            if (pendingZips.get(i).id == z.id) {
                break;
            }
        }
    }

    @Override
    public void onDownloadWaiting(long tokenId) {

    }


    @Override
    public void onDownloadReady(long tokenId) {

    }

    @Override
    public void onDownloadProgress(long tokenId, double progress, long fileSize) {

    }

    @Override
    public void onDownloadPause(long tokenId) {

    }

    @Override
    public void onDownloadCancel(long tokenId) {

    }

    @Override
    public void onDownloadResume(long tokenId) {

    }

    @Override
    public void onDownloadComplete(long tokenId) {
        // Every adapter zip whose tokenId matches is handled. Its file is expected at <base
        // dir>/Star/<id>.zip, so id 42 gives Star/42.zip.
        for (int i = 0; i < adapter.zipList.size(); i++) {
            if (adapter.zipList.get(i).tokenId == tokenId) {
                File zipFile = new File(String.format("%s/%s", FileUtils.getBaseDir(), "Star"), String.format("%s.zip", adapter.zipList.get(i).id));
                // The zip's md5 must be non-null, because equals is called on it. On a mismatch,
                // status and pendingZips stay unchanged.
                if (adapter.zipList.get(i).md5.equals(FileUtil.getFileMd5(zipFile))) {
                    adapter.zipList.get(i).status = 2;
                    for (int j = 0; j < pendingZips.size(); j++) {
                        if (pendingZips.get(j).tokenId == tokenId) {
                            pendingZips.remove(j);
                            // Stepping back after remove re-checks the element that shifted into
                            // slot j, so consecutive entries with the same tokenId are all
                            // removed.
                            j--;
                        }
                    }
                }
            }
        }
        // Sent whether or not a zip matched or its MD5 passed.
        handler.sendEmptyMessage(DOWN_OVER);
    }

    @Override
    public void onDownloadError(long tokenId) {

    }


    public interface SelectionListener {
        void onZipSelected(ChangeFaceList.Content.Result.Face.Zip zip);

        void onMoreClick();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null token removes every pending callback and message, so no DOWN_OVER arrives after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        Logger.log(TAG, "onDestroy this: " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "onPuause this: " + this);
    }


    private static final String TAG = "ChangeFacePageStar";
}
