// Stand-in for Play services' GoogleSignIn (no sign-in service here): the sign-in result is the
// Intent the run hands back (extras email / displayName / idToken, see createResultIntent). A
// result without any of them is a cancelled sign-in and fails with ApiException status 12501
// (GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";

    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_EMAIL) || data.hasExtra(EXTRA_DISPLAY_NAME) || data.hasExtra(EXTRA_ID_TOKEN))) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /**
     * Builds the result Intent that hands the given account back to the app, for a test to
     * return from the sign-in activity.
     */
    public static Intent createResultIntent(GoogleSignInAccount account) {
        return new Intent()
                .putExtra(EXTRA_EMAIL, account.getEmail())
                .putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName())
                .putExtra(EXTRA_ID_TOKEN, account.getIdToken());
    }
}
