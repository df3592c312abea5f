// Stand-in for Google Play feature delivery (SplitInstallSessionState) so that the app runs without the real store.
package com.google.android.play.core.splitinstall;

public class SplitInstallSessionState {

    private final int status;

    SplitInstallSessionState(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }
}
