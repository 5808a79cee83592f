/*
 * Contract for loading a track's lyric and exposing its load state and result; DrawLyricView calls
 * init and loadLyric and polls getState and getLyric while refreshing and drawing.
 */
package com.melnodex.child.story.lyric;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.lyric.LyricTypes.LyricLoadResult;
import com.melnodex.child.story.lyric.LyricTypes.LyricState;

public interface LyricController {
    public void setState(LyricState state);
    
    public void onLoadResult(LyricLoadResult resultType, Lyric lyric, boolean running);

    public LyricState getState();

    public void loadLyric(CommonBean bean);
    
    // 获取歌词
    public Lyric getLyric();
    
    public void init();

    public void cancelLoad(CommonBean bean);
}
