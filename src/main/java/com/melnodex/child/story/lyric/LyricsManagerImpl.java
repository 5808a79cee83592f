/*
 * Loads the lyric for the current song and keeps it, with its load state, in a process-wide
 * singleton. loadLyric skips songs that are already loaded, sets SEARCHING, and tries a cached
 * file before downloading from the song's cdnLyricUrl. A download is parsed with the word-timed
 * parser when the url ends in lrcx and with the standard parser otherwise, then cached under the
 * song's resourceId. requestedSongId tracks the latest request so that a late response for another
 * song is discarded.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.lyric.LyricTypes.LyricState;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import lib.common.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.melnodex.child.story.lyric.LyricTypes.LyricState.FAIL;
import static com.melnodex.child.story.lyric.LyricTypes.LyricState.INITIALIZATION;
import static com.melnodex.child.story.lyric.LyricTypes.LyricState.SEARCHING;
import static com.melnodex.child.story.lyric.LyricTypes.LyricState.SUCCESS;

/**
 * 网络方式
 */
public final class LyricsManagerImpl implements LyricController {

    private static final String TAG = "LyricsMgrImpl";

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static LyricsManagerImpl INSTANCE = new LyricsManagerImpl();

    /**
     * The state moves from INITIALIZATION to SEARCHING and then to SUCCESS or FAIL through
     * loadLyric and the load paths.
     */
    private Lyric currentLyric = null;
    private LyricState state = INITIALIZATION;
    /**
     * Set only after a successful parse, naming the song that currentLyric belongs to;
     * requestedSongId is the latest song asked for.
     */
    private int currentSongId;
    private int requestedSongId;

    /**
     * Parser instances are reused across loads, and each keeps its parse state in fields, so it
     * handles one parse at a time.
     */
    private LyricFinder lrcParser = new LrcParser();
    private LyricFinder lrcxParser = new KuwoLrcxParser();

    private LyricsManagerImpl() {
    }

    @Override
    public void init() {
    }

    public void reset() {
    }

    @Override
    public void setState(LyricState state) {
        this.state = state;
    }

    @Override
    public LyricState getState() {
        return this.state;
    }

    /**
     * Null beans are ignored. A reload happens when the song differs, the last load did not
     * succeed, or no lyric is held; a bean without a base url is left alone, and a play index
     * outside the play list gives FAIL.
     */
    @Override
    public void loadLyric(CommonBean tmp) {
        if (null == tmp) {
            return;
        }
        this.requestedSongId = tmp.resourceId;
        if ( tmp.resourceId != this.currentSongId ||  getState() != SUCCESS || null == this.currentLyric) {
            if (!TextUtils.isEmpty(tmp.getBaseUrl()) ) {
                if (PlayListManager.getPlayIndex() < PlayListManager
                        .getPlayList().size()) {
                    setState(SEARCHING);
                    // a cached lyric file takes precedence over the download
                    if( loadLocalLyric(tmp)){
                        // A cache hit ends here without a download, including a cached file that
                        // failed to parse.
                        return;
                    }
                    loadLyric2(tmp);
                } else {
                    setState(FAIL);
                }
            }
        }
    }

    @Override
    public Lyric getLyric() {
        return currentLyric;
    }

    @Override
    public void onLoadResult(LyricTypes.LyricLoadResult result, Lyric lyric, boolean isCurrent) {
    }

    @Override
    public void cancelLoad(CommonBean tmp) {
    }

    /**
     * Goes straight to the network request without changing the state first.
     */
    public void loadLyric2(CommonBean tmp) {
        requestLyric(tmp);
    }

    /**
     * A missing lyric url fails at once and sends no request.
     */
    private void requestLyric(final CommonBean tmp) {
            // Recording the id here too lets onLyricDownloaded drop the response if another song
            // is requested in the meantime.
            this.requestedSongId = tmp.resourceId;
            if( !TextUtils.isEmpty(tmp.cdnLyricUrl)) {
                downloadLyric(tmp, tmp.cdnLyricUrl);
            } else {
                setState(FAIL);
            }
    }

    /**
     * Failed requests and empty bodies set FAIL; onNoResult leaves the state as it is.
     */
    private void downloadLyric(final CommonBean bean, final String url) {
        RequestParams params = BabyApi.newRequest(url);
        Logger.d(TAG, "歌词下载url：" + params.getBaseUrl());
        RequestFactory.newStringRequest().executeRemoteOnly(params,
                new RequestCallbacks.RemoteCallback<String>() {
                    @Override
                    public void onResult(String xml) {
                        if (!TextUtils.isEmpty(xml)) {
                            onLyricDownloaded(url, xml, bean);
                        } else {
                            setState(FAIL);
                        }
                    }

                    @Override
                    public void onNoResult() {
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError apiError) {
                        Logger.d("TAG","HttpResult: "+ apiError);
                        setState(FAIL);
                    }
                });
    }

    private void onLyricDownloaded(String url, String xml, CommonBean bean) {
        // A response for a song that is no longer requested is dropped without touching the state
        // or the cache.
        if (bean.resourceId != requestedSongId) {
            return;
        }
        String lyricType;
        // The format comes from the url suffix, and the same suffix names the cache file, so
        // loadLocalLyric later picks the matching parser.
        if (url.endsWith("lrcx")) {
            currentLyric = lrcxParser.findLyric(xml);
            lyricType = ".lrcx";
        } else {
            currentLyric = lrcParser.findLyric(xml);
            lyricType = ".lrc";
        }
        // Only text that parses is cached; after a failed parse currentLyric is null.
        if( null == currentLyric ) {
            setState(FAIL);
        }else{
            saveLyricFile(bean, xml, lyricType);
            setState(SUCCESS);
            currentSongId = bean.resourceId;
        }

    }

    public static LyricsManagerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false only when no cached file exists or reading throws, and the .lrcx file is used
     * when both exist. A file that parses to null is deleted and FAIL is set, yet true is
     * returned, so no download follows.
     */
    private boolean loadLocalLyric(CommonBean bean) {
        try {
            File dir = new File(StoragePaths.getDir(4));
            File lrcxFile = new File(dir, bean.resourceId + ".lrcx");
            File lrcFile = new File(dir, bean.resourceId + ".lrc");
            if((!lrcFile.exists()) && (!lrcxFile.exists())){
                return false;
            }
            File file = lrcxFile.exists() ? lrcxFile : lrcFile;
            // Reads the whole file into one buffer sized by the file length, and decodes it with
            // the platform default charset.
            int fileSize = (int) file.length();
            byte[] lrcBuf = new byte[fileSize];
            FileInputStream inStream = new FileInputStream(file);
            inStream.read(lrcBuf, 0, fileSize);
            inStream.close();
            String xmlStr = new String(lrcBuf);
            // Content starting with "lrcx" also selects the word-timed parser, even when it is
            // read from a .lrc file.
            if ( xmlStr.startsWith("lrcx") || file.getName().endsWith("lrcx")){
                currentLyric = lrcxParser.findLyric(xmlStr);
            } else {
                currentLyric = lrcParser.findLyric(xmlStr);
            }
            if (null == currentLyric) {
                setState(FAIL);
                file.delete();
            }else {
                setState(SUCCESS);
                currentSongId = bean.resourceId;
            }
        }catch (Exception e) {
            setState(FAIL);
            return false;
        }
        return true;
    }

    /**
     * Replaces any earlier file with the same name; an IOException removes the partly written
     * file, and the failure is otherwise ignored.
     */
    private void saveLyricFile(CommonBean bean, String xmlStr, String lyricType) {
        if ( null == bean ) {
            return;
        }

        File dir = new File(StoragePaths.getDir(4));
        if ( !dir.exists() ) {
            dir.mkdir();
        }

        File saveFile = new File(dir, bean.resourceId + lyricType);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        try {
            saveFile.createNewFile();
            saveFile.setLastModified(System.currentTimeMillis());
            FileOutputStream fos = new FileOutputStream(saveFile);
            fos.write(xmlStr.getBytes());
            fos.close();
        }catch (IOException e) {
            saveFile.delete();
        }
    }
}
