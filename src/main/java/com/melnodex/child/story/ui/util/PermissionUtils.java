/*
 * request first checks each permission through the application context. When one is missing and
 * the activity is a FragmentActivity, it adds a RequestFragment. That fragment asks the system in
 * onStart, reports the combined answer to the callback and then removes itself. The answer is true
 * only when every permission was granted.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.melnodex.child.story.App;

/**
 * Runtime permission checks and requests. A request whose permissions are all granted answers at
 * once; otherwise a headless fragment asks the system and passes the answer on.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * The code the fragment passes to requestPermissions; onRequestPermissionsResult does not
     * check it.
     */
    private static final int REQUEST_CODE = 0x5051;

    public interface ResultCallback {
        void onResult(boolean granted);
    }

    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Activity activity, String[] permissions, ResultCallback callback) {
        // Stops at the first missing permission. An empty array counts as all granted.
        boolean granted = true;
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                granted = false;
                break;
            }
        }
        // A plain Activity with a missing permission gets false at once, with no prompt shown.
        if (granted || !(activity instanceof FragmentActivity)) {
            if (callback != null) {
                callback.onResult(granted);
            }
            return;
        }
        // The fragment is added by tag with no view, so it exists only to carry the request and
        // its answer.
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        ResultCallback callback;

        @Override
        public void onStart() {
            super.onStart();
            // Clearing permissions after asking keeps any later onStart from asking again.
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            // An empty result array, which the system gives when the request is cancelled, counts
            // as denied. Otherwise one denied permission makes the whole answer false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (callback != null) {
                callback.onResult(granted);
            }
            // The fragment removes itself once the answer has been passed on.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
