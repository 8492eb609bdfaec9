// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth 22.0.0 no longer has it): reads
// the signed-in account the sign-in activity's result intent carries; without one the task fails
// with ApiException SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The result intent's extra holding the signed-in GoogleSignInAccount. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(account);
    }
}
