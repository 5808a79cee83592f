/*
 * Copies the bundled FaceModels.zip asset into the app's base folder, unpacks it there and removes
 * the copy. Each prepareModels call does all of this on a new thread.
 */
package com.gallavia.ksing.huajiao.effsurpport;

import android.content.Context;
import android.content.res.AssetManager;

import com.gallavia.ksing.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Makes the face models shipped with the app ready in the face folder.
 */
public class MaskManager {
    /**
     * Unpacks the bundled models on a worker thread.
     */
    public static void prepareModels(Context context) {
        // The application context is kept instead of the caller's, so a short-lived caller such as
        // an activity isn't held while the thread runs.
        new Thread(new UnpackModels(context.getApplicationContext())).start();
    }

    private static final class UnpackModels implements Runnable {
        final Context context;

        UnpackModels(final Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            String zipFilePath = FileUtils.getBaseDir() + "/FaceModels.zip";
            AssetManager assetManager = this.context.getAssets();
            try {
                InputStream is = assetManager.open("FaceModels.zip");
                FileOutputStream fos = new FileOutputStream(zipFilePath);
                byte[] buffer = new byte[2048];
                while (true) {
                    int n = is.read(buffer);
                    // read returns -1 only at the end of the asset; both streams are then closed
                    // before unpacking starts.
                    if (n == -1) {
                        is.close();
                        fos.close();
                        break;
                    }

                    fos.write(buffer, 0, n);
                }
            } catch (Throwable e) {
                // Any failure while copying ends the run without unpacking.
                return;
            }

            ModelArchive.unzip(zipFilePath, FileUtils.getBaseDir());
            ModelArchive.deleteFile(zipFilePath);
        }
    }
}
