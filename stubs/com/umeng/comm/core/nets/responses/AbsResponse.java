// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.nets.responses;

/** An answer of the community service: errCode 0 is success, with its result. */
public abstract class AbsResponse<T> {
    public int errCode;
    public String errMsg = "";
    public T result;
}
