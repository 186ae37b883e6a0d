/*
 * A bound service that gives the account manager the binder of an authenticator that does nothing.
 * onCreate builds the authenticator, and onBind only returns its binder. The Service lifecycle
 * runs onCreate before onBind, so that binder is always ready. In the authenticator, addAccount
 * and confirmCredentials return null, meaning there is no result bundle. The other five operations
 * throw UnsupportedOperationException, so any request for tokens, token labels, features,
 * properties or credential updates fails.
 */
package solutions.lunalabs.projectcosts.database.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The sync account's type needs an authenticator before addAccountExplicitly accepts it. The app
 * has no sign-in, so this one supports no operation.
 */
public class AuthenticatorService extends Service {
    /**
     * A single instance per service object, shared by every client that binds to it.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        // Built here and not in onBind, so repeated binds return the same binder.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    public static class Authenticator extends AbstractAccountAuthenticator {
        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            // Null gives the account manager no intent or result to act on, so an add-account
            // request made through it does nothing.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            // Like addAccount, this returns no bundle, so a confirmation request never succeeds or
            // prompts.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            // No tokens exist, so asking for one fails at once.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            // Feature queries are refused as well, so callers cannot filter this account type by
            // features.
            throw new UnsupportedOperationException();
        }
    }
}
