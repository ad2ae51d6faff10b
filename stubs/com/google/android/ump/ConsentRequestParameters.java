/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform): the request's
 * parameters, which the stand-in needs none of.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
