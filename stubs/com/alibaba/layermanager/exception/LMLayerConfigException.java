// Stand-in for the layer manager library's config error (com.alibaba.layermanager.exception).
package com.alibaba.layermanager.exception;

public class LMLayerConfigException extends Exception {

    public LMLayerConfigException(String message) {
        super(message);
    }
}
