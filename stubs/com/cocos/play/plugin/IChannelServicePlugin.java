// Stand-in for the CocosPlay SDK's channel service plugin handle (com.cocos.play.plugin).
package com.cocos.play.plugin;

public interface IChannelServicePlugin {
}
