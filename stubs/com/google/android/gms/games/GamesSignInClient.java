// Stand-in for Play Games v2 (not served): signs in with the device's Google account.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private static Account signedIn;
    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedInAccount(context) != null));
    }

    /** Signs in with the first Google account on the device; with none, the result is not authenticated. */
    public Task<AuthenticationResult> signIn() {
        // No sign-in screen is shown here, unlike Play Games, whose sign-in may ask the player.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        signedIn = accounts.length > 0 ? accounts[0] : null;
        return isAuthenticated();
    }

    /** The account this process signed in with, while the device still holds it; else null. */
    static Account signedInAccount(Context context) {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.equals(signedIn)) {
                return account;
            }
        }
        return null;
    }
}
