// Stand-in for Google Play feature delivery (SplitInstallManager) so that the app runs without the real store.
package com.google.android.play.core.splitinstall;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything is in one build, so every requested language or module is already there: a started
 * install reports INSTALLED, on the main thread after the caller's code, to the listeners
 * registered on this manager by then.
 */
public class SplitInstallManager {

    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();

    SplitInstallManager() {
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void startInstall(SplitInstallRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SplitInstallSessionState state = new SplitInstallSessionState(SplitInstallSessionStatus.INSTALLED);
                for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                    listener.onStateUpdate(state);
                }
            }
        });
    }
}
