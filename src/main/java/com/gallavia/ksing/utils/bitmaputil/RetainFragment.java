/*
 * Keeps one object across activity recreation by storing it in a retained fragment that has no
 * view and is found under a fixed tag.
 */
package com.gallavia.ksing.utils.bitmaputil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

public class RetainFragment extends Fragment {
    private static final String TAG = "RetainFragment";
    private Object retainedObject;

    public static RetainFragment getOrCreate(FragmentManager manager) {
        // The tag lookup comes first so repeated calls reuse one fragment; commit only schedules
        // the add, so the new fragment is returned before that transaction runs.
        RetainFragment fragment = (RetainFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            Log.i(TAG, "create RetainFragment!");
            fragment = new RetainFragment();
            manager.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this instance outlive configuration changes, which keeps retainedObject alive with
        // it.
        setRetainInstance(true);
    }

    public void setRetainedObject(Object retainedObject) {
        this.retainedObject = retainedObject;
    }

    public Object getRetainedObject() {
        return retainedObject;
    }
}
