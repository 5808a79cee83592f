/*
 * loadData builds a list of directory paths, and each path shows as one text row. A click on a
 * path opens DlPathFragment for it through FragmentNavigator. The first entry is the saved custom
 * download path, or DataPathMgr.getDir(2) when none is saved. The external storage root follows
 * when mounted, then each writable app-specific external files folder. Paths already listed are
 * skipped, and nothing shows until loadData has run.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.access.PreferenceKeys;
import com.melnodex.child.story.data.mgr.DataPathMgr;
import com.melnodex.child.story.ui.frg.DlPathFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The places downloads can go: the download path in use first, then the roots of the writable
 * storage. Choosing one opens the folder browser there, where the path is set.
 */
public class DownloadDirAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final List<String> dirs = new ArrayList<>();

    public DownloadDirAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears first, so calling it again rebuilds the list instead of adding duplicates.
     */
    public void loadData() {
        dirs.clear();
        String current = PreferenceUtils.getString(PreferenceKeys.KEY_CUSTOM_DOWNLOAD_PATH, "");
        if (StringUtils.isEmpty(current)) {
            current = DataPathMgr.getDir(2);
        }
        // When both the saved path and the fallback are empty, nothing is added here and the list
        // can start with the storage root.
        if (!StringUtils.isEmpty(current)) {
            dirs.add(current);
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The root is skipped when it equals the path already listed, for example when the
            // saved path is the root itself.
            if (!dirs.contains(root)) {
                dirs.add(root);
            }
        }
        // Android may return null entries from getExternalFilesDirs for storage that is not
        // available, hence the null check. Only writable folders are offered.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && dir.canWrite() && !dirs.contains(dir.getAbsolutePath())) {
                dirs.add(dir.getAbsolutePath());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dirs.size();
    }

    @Override
    public Object getItem(int position) {
        return dirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(dirs.get(position));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view may count a header row before the directories.
        Object item = parent.getItemAtPosition(position);
        // Reading through the parent keeps the list view's numbering. A header row yields
        // something that is not a String, so that click is ignored.
        if (item instanceof String) {
            FragmentNavigator.showMainFragment(DlPathFragment.newInstance((String) item), "DlPathFragment");
        }
    }
}
