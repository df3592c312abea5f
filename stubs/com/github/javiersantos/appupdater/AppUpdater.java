// Stand-in for AppUpdater (store update check) so that the app runs without the real store.
package com.github.javiersantos.appupdater;

import android.content.Context;

/** The build is the store's latest, so the check finds no update and shows nothing. */
public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public void start() {
    }
}
