/*
 * Stand-in for the Facebook SDK interface com.facebook.CallbackManager: routes the login screen's
 * activity result to the callback that LoginManager registered in it.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
