package com.melnodex.child.story.ui.util.encrypt;

/**
 * How a cached track of an encrypted item is kept: the folder (a StoragePaths type) of its plain
 * copy, the folder of its ciphered copy, and how many leading bytes are ciphered.
 */
public enum EncryptType {
    /**
     * The first 100 bytes are ciphered. Folder 26 holds the plain copy and folder 27 the ciphered
     * copy, both StoragePaths types.
     */
    ENCRYPT_100(100, 26, 27);

    private final int headLength;
    private final int plainType;
    private final int cipherType;

    EncryptType(int headLength, int plainType, int cipherType) {
        this.headLength = headLength;
        this.plainType = plainType;
        this.cipherType = cipherType;
    }

    public int getHeadLength() {
        return headLength;
    }

    public int getPlainType() {
        return plainType;
    }

    public int getCipherType() {
        return cipherType;
    }
}
