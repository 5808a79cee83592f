package com.youku.player2.plugin.baseplayer.subtitle;

import com.youku.common.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Background task that fills the font folder from Download.fontUrls; fonts already on disk are
 * never fetched again; a partial file left by a failed copy is removed so a later run fetches it.
 */
final class SubtitleUtils$1 implements Runnable {
  SubtitleUtils$1() {}
  
  // Creates the font folder and copies every configured font into its local path unless that file already exists.
  @Override
  public void run()
  {
    File fontDir = new File(Download.fontDir);
    // mkdir creates only the last folder level, so a missing parent leaves fontDir absent and
    // every later file create fails.
    if (!fontDir.exists())
    {
      if (fontDir.mkdir()) {
        Logger.info("create font dir success!");
      }
    }
    else {
      Logger.info("font folder is exist.");
    }
    if ((Download.fontUrls != null) && (Download.fontUrls.size() > 0)) {
      for (Map.Entry<String, String>  entry : Download.fontUrls.entrySet())
      {
        String url = entry.getValue();
        String path = Download.fontPaths.get(entry.getKey());
        // Paths come from fontPaths by the same key as the URL; a key absent there yields a null
        // path and new File throws.
        File fontFile = new File(path);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
          if (!fontFile.exists()) {
            // The empty file is created before the download starts; after an IOException it is
            // deleted so the next run fetches it again.
            fontFile.createNewFile();
            Logger.info("create font file success!");
            inputStream = Download.openFontStream(url);
            outputStream = new FileOutputStream(fontFile);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
              outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();
            Logger.info("download font file success!");
          }
          else {
            Logger.info("default file is exist!");
          }
        }
        catch (IOException ex) {
          Logger.error("Downloading font file failed exception!!");
          fontFile.delete();
        }
        finally
        {
          // Closing again here covers the exception path; after a normal copy both streams were
          // already closed once above.
          try {
            if (outputStream != null) {
              outputStream.close();
            }
            if (inputStream != null) {
              inputStream.close();
            }
          }
          catch (IOException ex)
          {
            Logger.error("Downloading font file failed!!");
          }
          // Cleared after each entry, so the flag already reads false while later fonts are still
          // being copied.
          Download.downloading = false;
        }
      }
    }
    // Also reached when fontUrls is null or empty, so the flag is released even with nothing to
    // do.
    Download.downloading = false;
  }
}
