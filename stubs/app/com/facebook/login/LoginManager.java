/*
 * Stand-in for the Facebook SDK class com.facebook.login.LoginManager (Facebook Login, a sign-in
 * service that can't be used here). A login signs in the identity that the settings give (system
 * property facebook.id, with facebook.name / facebook.email read by the "me" GraphRequest): it
 * comes back, like the real login screen, as an activity result to the calling activity, whose
 * CallbackManager hands it to the registered FacebookCallback: onSuccess with a new access token,
 * or onCancel when no identity is set.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    /** The request code the real SDK uses for its login screen. */
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("userId"),
                            data.getStringArrayListExtra("permissions"));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        String id = System.getProperty("facebook.id");
        final int resultCode;
        final Intent data;
        if (id == null || id.length() == 0) {
            resultCode = Activity.RESULT_CANCELED;
            data = null;
        } else {
            resultCode = Activity.RESULT_OK;
            data = new Intent().putExtra("token", UUID.randomUUID().toString()).putExtra("userId", id)
                    .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, LOGIN_REQUEST_CODE, resultCode, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
