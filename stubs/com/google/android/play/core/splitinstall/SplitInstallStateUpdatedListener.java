// Stand-in for Google Play feature delivery (SplitInstallStateUpdatedListener) so that the app runs without the real store.
package com.google.android.play.core.splitinstall;

public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}
