// Stands in for Firebase Remote Config's settings (not served): the developer-mode flag, which nothing here reads.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setDeveloperModeEnabled(boolean enabled) {
            // The flag is dropped here, whereas the real builder keeps it for
            // isDeveloperModeEnabled.
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
