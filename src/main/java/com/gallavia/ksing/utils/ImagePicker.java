package com.gallavia.ksing.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the picture chosen for a work's cover: a picked image is copied into tempFile, a photo
 * taken by the camera is already there.
 */
public class ImagePicker {

    /**
     * The cover file, or null when nothing was chosen.
     */
    public static File handleResult(int requestCode, int resultCode, Intent data, File tempFile, Fragment fragment) {
        // A cancelled pick gives null, even if tempFile holds an older picture.
        if (resultCode != Activity.RESULT_OK || tempFile == null) {
            return null;
        }
        // A Uri means a picked image, which is copied over tempFile. Without one, tempFile is
        // taken as already written by the camera.
        if (data != null && data.getData() != null && fragment.getActivity() != null) {
            try {
                InputStream in = fragment.getActivity().getContentResolver().openInputStream(data.getData());
                FileOutputStream out = new FileOutputStream(tempFile);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException | NullPointerException e) {
                return null;
            }
        }
        // An empty file counts as nothing chosen.
        return tempFile.length() > 0 ? tempFile : null;
    }
}
