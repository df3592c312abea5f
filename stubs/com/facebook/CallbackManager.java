// Stand-in for the Facebook SDK (CallbackManager) so that the app runs without the real service.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in's login reports straight to the callback registered on the LoginButton, so no
 * activity result is ever Facebook's.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
