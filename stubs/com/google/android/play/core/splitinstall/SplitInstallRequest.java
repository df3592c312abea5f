// Stand-in for Google Play feature delivery (SplitInstallRequest) so that the app runs without the real store.
package com.google.android.play.core.splitinstall;

import java.util.Locale;

/** Every language is in the build, so the request holds nothing. */
public class SplitInstallRequest {

    private SplitInstallRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder addLanguage(Locale language) {
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest();
        }
    }
}
