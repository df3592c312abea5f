// Stand-in for Google Play feature delivery (SplitInstallManagerFactory) so that the app runs without the real store.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallManagerFactory {

    public static SplitInstallManager create(Context context) {
        return new SplitInstallManager();
    }
}
