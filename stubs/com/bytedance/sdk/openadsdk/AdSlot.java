// Stand-in for the Pangle (bytedance) ad SDK: there is no ad server here, so every load answers "no ad".
package com.bytedance.sdk.openadsdk;

/** What an ad request asks for: code id, image size, count. */
public class AdSlot {
    private String codeId;
    private int imageWidth;
    private int imageHeight;
    private int adCount = 1;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();
        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { slot.imageWidth = width; slot.imageHeight = height; return this; }
        public Builder setAdCount(int count) { slot.adCount = count; return this; }
        public Builder setSplashButtonType(int type) { return this; }
        public AdSlot build() { return slot; }
    }
}
