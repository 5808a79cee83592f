/*
 * Binder interface the game process uses to ask the main process about rewarded ads, in AIDL
 * style. GameRemoteStub is the receiving side: it checks each call's interface token, reads the
 * arguments from the Parcel in order, calls the matching method and writes the reply.
 */
package com.melnodex.child.story;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 游戏进程调用主进程激励广告的跨进程接口。
 */
public interface GameRemote extends IInterface {

    boolean hasGRewardAd2() throws RemoteException;

    void showGameAd(String posId, int catId, int startPosition) throws RemoteException;

    /**
     * 服务端：把收到的 Binder 调用分发到上面两个方法。
     */
    abstract class GameRemoteStub extends Binder implements GameRemote {
        /**
         * Callers must write this same token first, since enforceInterface rejects a call carrying
         * any other token.
         */
        static final String DESCRIPTOR = "com.melnodex.child.story.GameRemote";
        static final int TRANSACTION_hasGRewardAd2 = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Codes run on from FIRST_CALL_TRANSACTION, so the calling side must use the same
         * numbering: hasGRewardAd2 is the first code, showGameAd the next.
         */
        static final int TRANSACTION_showGameAd = IBinder.FIRST_CALL_TRANSACTION + 1;

        public GameRemoteStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard request for the interface name with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_hasGRewardAd2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean has = hasGRewardAd2();
                    reply.writeNoException();
                    // The boolean travels as an int: 1 for true, 0 for false.
                    reply.writeInt(has ? 1 : 0);
                    return true;
                case TRANSACTION_showGameAd:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order they were written: posId, then catId, then
                    // startPosition.
                    showGameAd(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
