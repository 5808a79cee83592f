// Stand-in for the CocosPlay SDK's plugin preparation callback (com.cocos.play.callback).
package com.cocos.play.callback;

public interface OnPreparePluginsListener {
}
