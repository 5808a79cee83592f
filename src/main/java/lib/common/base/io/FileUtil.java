package lib.common.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtil {

    private FileUtil() {
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readBytes(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length when the file is opened. Bytes added later are
            // not read, and if the file shrinks, the end of the array stays zero.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // read gives -1 (or 0).
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The entries of the folder, or null when it is not a readable folder. */
    public static File[] listFiles(String dirPath) {
        return new File(dirPath).listFiles();
    }
}
