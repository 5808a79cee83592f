/*
 * Shows a non-cancelable dialog that explains the given permissions and calls
 * OnAgreeListener.onAgree when the user taps agree. The static show method first checks every
 * permission with PermissionUtils and calls onAgree directly when all are granted. Otherwise it
 * posts dialog creation to the main thread. onCreate then inflates one row per recognized
 * permission into the list layout and hooks up the agree button. The dialog itself requests no
 * permission.
 */
package com.melnodex.child.story.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.util.PermissionUtils;

public class PermissionHintDialog extends Dialog implements View.OnClickListener {
    private OnAgreeListener listener;
    private String[] permissions;

    public PermissionHintDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    public static void show(Activity activity, String[] permissions, OnAgreeListener listener) {
        Context context = activity;
        // Falls back to MainActivity.Instance when no activity is passed. If that is also null, or
        // permissions is null or empty, nothing happens and onAgree is not called.
        boolean granted = false;
        if (activity == null) {
            activity = MainActivity.Instance;
            context = activity;
        }
        if (activity == null) {
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Stops at the first permission not granted, so granted ends true only if all are granted.
        for (int i = 0; i < permissions.length; i++) {
            granted = PermissionUtils.isPermissionGranted(permissions[i]);
            if (!granted) {
                break;
            }
        }
        if (granted) {
            if (listener != null) {
                listener.onAgree();
            }
            return;
        }
        Context dialogContext = context;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // listener and permissions must be set before show(), because show() runs onCreate,
            // which reads permissions.
            PermissionHintDialog dialog = new PermissionHintDialog(dialogContext);
            dialog.listener = listener;
            dialog.permissions = permissions;
            dialog.show();
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_agree) {
            dismiss();
            // Dismisses before calling onAgree. The agree button is the only way to close the
            // dialog, since back and outside touches are disabled.
            if (listener != null) {
                listener.onAgree();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_permission_hint);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        addPermissionItems();
        bindAgreeClick();
    }

    private void bindAgreeClick() {
        View agree = findViewById(R.id.bt_agree);
        agree.setOnClickListener(this);
    }

    private void addPermissionItems() {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            addPermissionByName(permission);
        }
    }

    private void addPermissionByName(String permission) {
        // Permissions not matched here add no row. Both storage permissions share the icon and
        // title but differ in description, so passing both shows two storage rows.
        if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            addPermissionItem(R.drawable.ic_permission_storage, R.string.permission_title_storage, R.string.permission_des_storage);
        } else if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            addPermissionItem(R.drawable.ic_permission_storage, R.string.permission_title_storage, R.string.permission_des_storage_read);
        } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
            addPermissionItem(R.drawable.ic_permission_camera, R.string.permission_title_camera, R.string.permission_des_camera);
        } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
            addPermissionItem(R.drawable.ic_permission_audio, R.string.permission_title_audio, R.string.permission_des_audio);
        } else if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
            addPermissionItem(R.drawable.ic_permission_device, R.string.permission_title_device, R.string.permission_des_device);
        }
    }

    private void addPermissionItem(int icId, int titleId, int desId) {
        // Each call inflates a fresh row and appends it to ll_permissions, so rows appear in the
        // order of the permissions array.
        ConstraintLayout item = (ConstraintLayout) getLayoutInflater().inflate(R.layout.layout_permission_item, null);
        ImageView permissionIv = item.findViewById(R.id.iv_permission);
        TextView permissionTitleTv = item.findViewById(R.id.tv_title);
        TextView permissionDesTv = item.findViewById(R.id.tv_des);
        permissionIv.setImageResource(icId);
        permissionTitleTv.setText(titleId);
        permissionDesTv.setText(desId);
        LinearLayout permissionParent = findViewById(R.id.ll_permissions);
        permissionParent.addView(item);
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
