// Stand-in for the CocosPlay SDK's plugin loader (com.cocos.play.magic.m): the engine and channel
// plugins are not part of this build, so none loads (null).
package com.cocos.play.magic;

import com.cocos.play.plugin.IChannelServicePlugin;
import com.cocos.play.plugin.ICocosGameEnginePlugin;

public class m {

    public static ICocosGameEnginePlugin a() {
        return null;
    }

    public static IChannelServicePlugin b() {
        return null;
    }
}
