package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * A published work: its id, its author's nickname and its text. It travels inside a Song's
 * parcel as Java serialization.
 */
public class WeiBo implements Serializable {

    /** What a work holds: audio, video, both, or a video duet still missing its second video. */
    public enum MediaType {
        Audio,
        Video,
        Both,
        VideoHeMissVideo,
    }

    /**
     * A new work starts with empty strings rather than null. The field names are part of the
     * serialized form.
     */
    public String tid = "";
    public String nickname = "";
    public String real_content = "";
}
