/*
 * Stand-in for Firebase's FirebaseOptions (a Google service SDK, not on Maven Central): the
 * application id an app is initialised with.
 */
package com.google.firebase;

public class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public static class Builder {
        private String applicationId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Builds without an application id; Firebase's builder requires one.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId);
        }
    }
}
