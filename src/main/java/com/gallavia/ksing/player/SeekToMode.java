/*
 * Two seek directions: ERewind and EForward.
 */
package com.gallavia.ksing.player;

public enum SeekToMode {
    ERewind,
    EForward
}
