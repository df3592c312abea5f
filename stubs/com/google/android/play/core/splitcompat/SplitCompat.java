// Stand-in for Google Play feature delivery (SplitCompat) so that the app runs without the real store.
package com.google.android.play.core.splitcompat;

import android.content.Context;

/** Everything is in one build: there are no splits to add to a context. */
public class SplitCompat {

    public static boolean install(Context context) {
        return true;
    }

    public static boolean installActivity(Context context) {
        return true;
    }
}
