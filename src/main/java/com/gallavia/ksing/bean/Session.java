package com.gallavia.ksing.bean;

/**
 * The karaoke account signed in on this device (an empty account until one signs in).
 */
public class Session {
    /**
     * Starts as an empty Account, so getCurrentAccount never returns null.
     */
    private static Account currentAccount = new Account();

    public static Account getCurrentAccount() {
        return currentAccount;
    }
}
