// Stand-in for the Youku one-player's configuration change listener (com.youku.oneplayer.api).
package com.youku.oneplayer.api;

import android.content.res.Configuration;

public interface ConfigurationChangeListener {

    void onConfigurationChanged(Configuration configuration);
}
