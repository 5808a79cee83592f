/*
 * Bound Android service that hands clients a GameRemote stub, through which another process can
 * ask whether a reward ad is ready and request a game ad. Both stub calls forward to the
 * GameAdManager singleton; the lifecycle callbacks only log.
 */
package com.melnodex.child.story.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import android.support.annotation.Nullable;

import lib.common.base.log.Logger;
import com.melnodex.child.story.App;
import com.melnodex.child.story.GameRemote;
import com.melnodex.child.story.ad.GameAdManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.core.thread.ThreadUtils;

public class GameService extends Service {
    private static final String className = GameService.class.getSimpleName();

    /**
     * Created once per service instance and returned by every onBind call, so all bound clients
     * share this same stub.
     */
    private final GameRemote.GameRemoteStub remoteBinder = new GameRemote.GameRemoteStub() {
        @Override
        public boolean hasGRewardAd2() throws RemoteException {
            // Logs the name of the process handling the call before asking the ad manager.
            Logger.d("TAG" + className, "hasGRewardAd(): " + ThreadUtils.getProcessName(App.getInstance()));
            return GameAdManager.getInstance().hasRewardAd();
        }

        @Override
        public void showGameAd(String posId, int catId, int startPosition) throws RemoteException {
            // Uses whatever MainActivity.Instance holds when the call arrives as the host
            // activity, and passes on the caller's posId, catId and startPosition unchanged.
            GameAdManager.getInstance().showAd(MainActivity.Instance, posId, catId, startPosition);
        }

    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(className, "onBind():" + this.remoteBinder);
        return this.remoteBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(className, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(className, "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(className, "onStartCommand()");
        // Keeps the default start mode returned by the Service superclass.
        return super.onStartCommand(intent, flags, startId);
    }
}
