package lib.core.base.file;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Scales the bitmap down to fit maxWidth x maxHeight (keeping its shape), then compresses it
     * from the given quality downwards, in steps of 10 to no less than 10, until it takes at most
     * maxKb kilobytes, and writes it to path; a limit of 0 is no limit. False when the file cannot
     * be written.
     */
    public static boolean compressAndSave(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
                                          String path, int maxKb, int maxWidth, int maxHeight) {
        Bitmap src = bitmap;
        // A limit of 0 or less on either side keeps the size, and the min with 1 never enlarges.
        // For example, 4000x3000 into 1080x1080 gives scale 0.27 and 1080x810.
        float scale = maxWidth <= 0 || maxHeight <= 0 ? 1f
                : Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            // At least 1 pixel a side, so a very thin bitmap does not round to 0, which
            // createScaledBitmap rejects.
            src = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int q = quality;
        src.compress(format, q, bos);
        // Each try compresses src again, from quality 95 down through 85 and on to 15, then 10. At
        // 10 it stops even if the result is still over maxKb. With PNG the quality is ignored, so
        // the size does not change.
        while (maxKb > 0 && bos.size() > maxKb * 1024 && q > 10) {
            q = Math.max(10, q - 10);
            // reset so that only the last try's bytes are written.
            bos.reset();
            src.compress(format, q, bos);
        }
        File file = new File(path);
        // getParentFile is null for a bare file name; the file then goes in the working folder.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bos.writeTo(out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
