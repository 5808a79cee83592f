package com.melnodex.child.story.ui.activity;

/**
 * What a fragment may ask of the activity that hosts it: the status bar height, the light or dark
 * status bar, and runtime permissions.
 */
public interface ActivityHost {
    int getRequestCode();

    void onPermissionResult(boolean lightStatusBar);

    /**
     * The permissions are requested as one group, with one callback for the request.
     */
    void requestPermissions(String[] permissions, DdFragmentActivity.PermissionCallback callback);
}
