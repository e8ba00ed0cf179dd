// Stand-in for the Facebook SDK 3 Session: no Facebook app exists on this host, so sessions never open.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;

public class Session {
    private static Session sActiveSession;
    private SessionState mState = SessionState.CREATED;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public SessionState getState() {
        return mState;
    }

    /**
     * Fixed false here, unlike the Facebook SDK, where it follows the session state.
     */
    public boolean isOpened() {
        return false;
    }

    public String getAccessToken() {
        return null;
    }

    public Date getExpirationDate() {
        return null;
    }

    /**
     * Never opens a session: the state becomes CLOSED_LOGIN_FAILED and the callback gets an
     * exception on the main thread.
     */
    public void openForRead(final OpenRequest openRequest) {
        mState = SessionState.CLOSED_LOGIN_FAILED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openRequest.mCallback != null) {
                    openRequest.mCallback.call(Session.this, mState, new Exception("Facebook is not available"));
                }
            }
        });
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            mCallback = statusCallback;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }
}
