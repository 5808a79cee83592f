package com.gallavia.ksing.utils;

import android.widget.Toast;

/**
 * The last toast of each of Toaster's two replacing kinds.
 */
class ToastHolder {
    /**
     * Only touched by runnables Toaster posts to the main thread, so no lock is needed.
     */
    static Toast messageToast;
    static Toast otherMessageToast;
}
