// Stand-in for the Facebook SDK's CallbackManagerImpl. The login screen (started by LoginButton with
// LOGIN_REQUEST_CODE) answers with an intent whose extras are the user's id (EXTRA_USER_ID) and
// profile (e.g. "first_name", "last_name", "email"): that gives onSuccess with a fresh token;
// a result without the id (login not done) gives onCancel.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.UUID;

public final class CallbackManagerImpl implements CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String EXTRA_USER_ID = "id";

    private FacebookCallback<LoginResult> loginCallback;

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (data == null || data.getStringExtra(EXTRA_USER_ID) == null) {
            loginCallback.onCancel();
        } else {
            // The token string is a random UUID, not one issued by Facebook; the profile is the
            // whole extras bundle, id included.
            loginCallback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(),
                    data.getStringExtra(EXTRA_USER_ID), data.getExtras())));
        }
        return true;
    }
}
