// Stand-in for the Play services Google+ entry point: the tokens a GoogleApiClient is built with and its account API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final Account AccountApi = new Account();

    /** The signed-in Google account: the stand-in client never connects, so it has none. */
    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return null;
        }
    }
}
