// Stand-in for the Gigya sign-in service (stubs/): signs in the account written in account.properties beside it.
package com.gigya.standin;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GigyaSignIn {
    public interface Callback {
        void onSignedIn(String uid, String nickname, String firstName, String lastName, String email, String providers);

        void onError(String message);
    }

    /**
     * Unlike the real Gigya service, which signs in through its servers, this reads the bundled
     * account.properties, requires a non-blank uid and always answers on the main looper.
     */
    public static void login(final Callback callback) {
        final Properties account = new Properties();
        String error = null;
        try (InputStream in = GigyaSignIn.class.getResourceAsStream("account.properties")) {
            if (in == null) {
                error = "account.properties not found";
            } else {
                account.load(in);
                if (account.getProperty("uid", "").trim().isEmpty()) {
                    error = "account.properties has no uid";
                }
            }
        } catch (IOException e) {
            error = "account.properties could not be read: " + e.getMessage();
        }
        final String message = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    callback.onError(message);
                } else {
                    callback.onSignedIn(account.getProperty("uid").trim(), account.getProperty("nickname", ""),
                            account.getProperty("firstName", ""), account.getProperty("lastName", ""),
                            account.getProperty("email", ""), account.getProperty("providers", ""));
                }
            }
        });
    }
}
