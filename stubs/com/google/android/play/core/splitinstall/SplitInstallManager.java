// Stand-in for Google Play feature delivery (SplitInstallManager) so that the app runs without the real store.
package com.google.android.play.core.splitinstall;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything is in one build, so every requested language or module is already there: a started
 * install reports INSTALLED, on the main thread after the caller's code, to every listener
 * registered by then, on any manager, as the store's state broadcasts reach them all.
 */
public class SplitInstallManager {

    private static final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();

    SplitInstallManager() {
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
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
