/*
 * Shows the download dialog as a full-width panel anchored to the bottom of the screen, swapping
 * only the layout and window placement of the right-side base dialog.
 */
package com.melnodex.child.story.download.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;

public class BottomDownloadVideoDialog extends DownloadVideoDialog {
    public BottomDownloadVideoDialog(Activity activity, FilterableList<CommonBean> fallbackList, CommonBean currentBean) {
        super(activity, fallbackList, currentBean, R.style.DialogBottom);
    }

    /**
     * Runs from the base constructor before any subclass field is set, so it must rely only on its
     * argument; it inflates the alternate layout and takes the panel height from the dimension
     * resource named download_dialog_width_new.
     */
    @Override
    protected void setupWindow(Activity activity) {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_video_new, null));
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = (int) activity.getResources().getDimension(R.dimen.download_dialog_width_new);
        wl.height = height;
        window.setAttributes(wl);
    }
}
