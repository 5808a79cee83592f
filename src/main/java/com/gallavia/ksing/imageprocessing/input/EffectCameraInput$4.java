/*
 * Runnable that parses the effect at the captured path and applies it, and only after that enables
 * the face renderer.
 */
package com.gallavia.ksing.imageprocessing.input;

import com.gallavia.ksing.huajiao.EffectParser;

class EffectCameraInput$4 implements Runnable {
    final String val$path;
    final EffectCameraInput this$0;
    
    EffectCameraInput$4(EffectCameraInput this$0, String val$path) {
        this.this$0 = this$0;
        this.val$path = val$path;
    }
    
    @Override
    public void run() {
        this.this$0.applyEffect(this.val$path, EffectParser.parse(this.val$path));
        this.this$0.faceRenderer.setEnabled(true);
    }
}
