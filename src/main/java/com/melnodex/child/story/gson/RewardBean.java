/*
 * Pairs the reward video and reward game placements. The constructor builds each one with source
 * type ADMOB, failreset 10 and reward 10, so AdBean's reward getters have values even when nothing
 * is configured; the setters may still replace either with null.
 */
package com.melnodex.child.story.gson;

import com.melnodex.child.story.ad.data.AdSrcType;

public class RewardBean {
    private PosIdBean video;
    private PosIdBean game;

    public RewardBean(){
         video = new PosIdBean("YOUR_ADMOB_REWARD_VIDEO_AD_UNIT_ID", AdSrcType.ADMOB.getValue(),10,10);
         game = new PosIdBean("YOUR_ADMOB_REWARD_GAME_AD_UNIT_ID",AdSrcType.ADMOB.getValue(),10,10);
    }

    public PosIdBean getGame() {
        return game;
    }

    public PosIdBean getVideo() {
        return video;
    }


    public void setGame(PosIdBean game) {
        this.game = game;
    }

    public void setVideo(PosIdBean video) {
        this.video = video;
    }
}
