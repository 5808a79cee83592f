// Stand-in for the Xiaomi push SDK: no push server here, so nothing arrives; the receiver types let the code build.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
