// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.push;

/** A push service the community can use. */
public interface Pushable {
    boolean isEnabled();
}
