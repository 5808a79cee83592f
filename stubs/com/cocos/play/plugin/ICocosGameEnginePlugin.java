// Stand-in for the CocosPlay SDK's game engine plugin handle (com.cocos.play.plugin).
package com.cocos.play.plugin;

public interface ICocosGameEnginePlugin {
}
