// Stand-in for Google Play feature delivery (SplitInstallSessionStatus) so that the app runs without the real store.
package com.google.android.play.core.splitinstall.model;

public final class SplitInstallSessionStatus {

    public static final int INSTALLED = 5;

    private SplitInstallSessionStatus() {
    }
}
