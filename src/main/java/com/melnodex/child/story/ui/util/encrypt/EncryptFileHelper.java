package com.melnodex.child.story.ui.util.encrypt;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.common.base.log.Logger;

/**
 * Keeps the downloaded tracks of encrypted items ciphered on disk: the first bytes are XORed with
 * a key made from the item's id, so the same call turns a plain copy into a ciphered one and back.
 */
public class EncryptFileHelper {
    private static final String TAG = "EncryptFileHelper";

    /** The item's copy in the folder of the given type, or null when there is none. */
    public static File findFile(CommonBean bean, int type) {
        File file = fileOf(bean, type);
        // fileOf gives null when StoragePaths has no folder for the type.
        return file != null && file.exists() ? file : null;
    }

    /** Writes the plain copy of a ciphered file and returns its path, or null when that fails. */
    public static String decryptToPath(File cipherFile, CommonBean bean) {
        File plain = fileOf(bean, EncryptType.ENCRYPT_100.getPlainType());
        // On failure convert deletes the partly written plain copy, so a null result leaves no
        // half file behind.
        if (plain == null || !convert(cipherFile, plain, bean)) {
            return null;
        }
        return plain.getPath();
    }

    /** Moves a finished download into the ciphered folder. */
    public static void saveEncrypted(File file, CommonBean bean) {
        File cipher = fileOf(bean, EncryptType.ENCRYPT_100.getCipherType());
        if (cipher != null && convert(file, cipher, bean)) {
            // The source is deleted only once the ciphered copy has been fully written.
            file.delete();
        }
    }

    private static File fileOf(CommonBean bean, int type) {
        String dir = StoragePaths.getDir(type);
        // The name is "<resourceId>-<downloadSize>", so a copy of a different size never matches.
        return dir == null ? null : new File(dir, bean.resourceId + "-" + bean.downloadSize);
    }

    private static boolean convert(File from, File to, CommonBean bean) {
        int head = EncryptType.ENCRYPT_100.getHeadLength();
        // The key bytes repeat over the head. With resourceId 123 the key is "123", and byte 4 is
        // XORed with '2'.
        byte[] key = String.valueOf(bean.resourceId).getBytes();
        byte[] buf = new byte[8192];
        long done = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                // Only bytes below head are changed, even across buffer reads, because done
                // carries the file offset. XOR applied twice restores a byte, so this one routine
                // both ciphers and deciphers.
                for (int i = 0; i < n && done + i < head; i++) {
                    buf[i] ^= key[(int) ((done + i) % key.length)];
                }
                out.write(buf, 0, n);
                done += n;
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "convert: " + e);
            to.delete();
            return false;
        }
    }
}
