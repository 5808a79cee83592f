// Stand-in for the Google consent SDK (UMP): no consent server here; no form is required, so ads may be requested.
package com.google.android.ump;

public class ConsentRequestParameters {
    private boolean tagForUnderAgeOfConsent;

    public boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private final ConsentRequestParameters params = new ConsentRequestParameters();
        public Builder setTagForUnderAgeOfConsent(boolean tag) { params.tagForUnderAgeOfConsent = tag; return this; }
        public ConsentRequestParameters build() { return params; }
    }
}
