package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * The singers of a song channel.
 */
public class SingerList {

    /** One singer; written to parcels as a serializable list entry. */
    public static class Singer implements Serializable {
    }
}
