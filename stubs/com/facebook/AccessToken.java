// Stand-in for the Facebook SDK's AccessToken: the token the login issued, for the user whose
// profile (the login result's extras) the "me" request answers from.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    private final String token;
    private final String userId;
    final Bundle profile;

    public AccessToken(String token, String userId, Bundle profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
