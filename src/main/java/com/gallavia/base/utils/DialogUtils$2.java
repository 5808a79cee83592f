package com.gallavia.base.utils;

final class DialogUtils$2
implements Runnable {
    @Override
    public void run() {
        // Dismisses whichever dialog the static field holds at run time.
        DialogUtils.dialog.dismiss();
    }
}
