/*
 * When run, preloads the image at url through the shared ImageDisplayManager. It uses the
 * application instance as context and passes a null listener, so no result is reported back.
 */
package com.melnodex.child.story.ad;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

class NativeAdImageRunnable implements Runnable {

    final AdLoader nativeAdBase;
    final String url;
    NativeAdImageRunnable(final AdLoader nativeAdBase, final String url){
        this.nativeAdBase = nativeAdBase;
        this.url = url;
    }
    public void run(){
        ImageDisplayManager.getInstance().preloadImage(App.getInstance(), url, null);
    }
}
