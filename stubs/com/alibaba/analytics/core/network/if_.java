// Stand-in for the UT analytics SDK's network change listener (com.alibaba.analytics.core.network.if_).
package com.alibaba.analytics.core.network;

import android.content.Context;

public interface if_ {

    void onConnectionChange(Context context, String netTypeName, String subType);
}
