// Stand-in for the Youku cloud player SDK: its constants (no Youku service is reached here).
package com.youku.cloud.player;

/** The video formats a Youku video comes in. */
public enum VideoDefinition {
    VIDEO_STANDARD, VIDEO_HD, VIDEO_HD2
}
