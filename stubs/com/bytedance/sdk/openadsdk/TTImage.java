// Stand-in for the Pangle (bytedance) ad SDK: there is no ad server here, so every load answers "no ad".
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return imageUrl != null && imageUrl.length() > 0;
    }
}
