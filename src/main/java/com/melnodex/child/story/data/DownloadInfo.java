/*
 * Mutable record for one download row, holding ids, target directory and name, status, byte
 * counts, progress, signature, format, URL, priority and retry count. The full constructor fills
 * every field except alias, which keeps its "" default.
 */
package com.melnodex.child.story.data;

public class DownloadInfo {
    public int tableId;
    public int rid;
    public String directory;
    public String name;
    /**
     * Defaults to "" rather than null, and neither constructor overwrites it.
     */
    public String alias = "";
    public int status;
    public long fileLength;
    public long downLength;
    /**
     * Stored as given; nothing here derives it from downLength and fileLength.
     */
    public int progress;
    public String sig;
    public String format;
    public String url;
    public int priority;
    public int retryCount;

    public DownloadInfo() {
    }

    @Override
    public String toString() {
        // Leaves out alias, url, priority and retryCount.
        return "rid = " + rid + "; tableId = " + tableId + "; directory = "
                + directory + "; name = " + name + "; status = " + status
                + "; filelength = " + fileLength + "; downlength = "
                + downLength + "; sig = " + sig + "; format = " + format
                + "; progress = " + progress + ";";
    }

    /**
     * The file and downloaded lengths arrive as int and widen to the long fields, so values above
     * Integer.MAX_VALUE cannot be passed through this constructor.
     */
    public DownloadInfo(int id, int rid, String dir, String name, int status,
                        int filelen, int downlen, String sig, int progress, String format,
                        String url, int priority, int retryCount) {
        this.tableId = id;
        this.rid = rid;
        this.directory = dir;
        this.name = name;
        this.status = status;
        this.fileLength = filelen;
        this.downLength = downlen;
        this.sig = sig;
        this.progress = progress;
        this.format = format;
        this.url = url;
        this.priority = priority;
        this.retryCount = retryCount;
    }
}
