// Stand-in for the Huawei HMS sign-in agent: no HMS core on this device, so sign-in answers with an error code.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String openId;
    private final String unionId;
    private final String displayName;
    private final String photoUrl;

    public SignInHuaweiId(String openId, String unionId, String displayName, String photoUrl) {
        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
