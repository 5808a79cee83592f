package com.melnodex.child.story.config;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

public class ContactConfig {

    private final String DEFAULT_QQ_GROUP = "100000001";
    private final String DEFAULT_QQ = "100000002";
    private final String DEFAULT_FEEDBACK_EMAIL = "feedback@mail.example";
    private final String DEFAULT_COPYRIGHT_EMAIL = "copyright@mail.example";
    private String qqGroup = DEFAULT_QQ_GROUP;
    private String qq = DEFAULT_QQ;
    private String feedbackEmail = DEFAULT_FEEDBACK_EMAIL;
    private String copyrightEmail = DEFAULT_COPYRIGHT_EMAIL;

    public String getCopyrightEmail() {
        return copyrightEmail;
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public String getQq() {
        return qq;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public void loadFromJson(JSONObject jo) {
        // A null object leaves the current values unchanged.
        if (jo == null) return;

        qqGroup = JsonUtil.getString(jo, "qqg", DEFAULT_QQ_GROUP);
        qq = JsonUtil.getString(jo, "qq", DEFAULT_QQ);
        feedbackEmail = JsonUtil.getString(jo, "feedback", DEFAULT_FEEDBACK_EMAIL);
        copyrightEmail = JsonUtil.getString(jo, "copyright", DEFAULT_COPYRIGHT_EMAIL);
    }

    /**
     * Stores the value as given, with no check, so null can be set.
     */
    public void setCopyrightEmail(String copyrightEmail) {
        this.copyrightEmail = copyrightEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }
}
