// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.nets;

import com.umeng.comm.core.nets.responses.AbsResponse;

/** An answer that carries no result beyond its code and message. */
public class Response extends AbsResponse<Object> {
}
