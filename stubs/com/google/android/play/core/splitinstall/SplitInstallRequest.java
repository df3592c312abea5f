// Stand-in for Google Play feature delivery (SplitInstallRequest) so that the app runs without the real store.
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitInstallRequest {

    final List<Locale> languages = new ArrayList<>();

    private SplitInstallRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final SplitInstallRequest request = new SplitInstallRequest();

        public Builder addLanguage(Locale language) {
            request.languages.add(language);
            return this;
        }

        public SplitInstallRequest build() {
            return request;
        }
    }
}
