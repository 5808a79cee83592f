package com.gallavia.base.utils;

final class DialogUtils$1
implements Runnable {
    @Override
    public void run() {
        // Reads the static dialog field when run and acts on whichever dialog it holds then.
        DialogUtils.dialog.setCancelable(true);
    }
}
