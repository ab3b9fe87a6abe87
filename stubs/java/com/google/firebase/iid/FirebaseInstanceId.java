/*
 * Stand-in for Firebase's FirebaseInstanceId: the versions that hold FirebaseInstanceIdService
 * are not served and FCM needs Google's servers. It hands out one token per install, kept in the
 * app's preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String TOKEN = "token";

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(Context context) {
        mPreferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        try {
            // the application of this process, as Firebase finds it at start
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new FirebaseInstanceId(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getToken() {
        String token = mPreferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString(TOKEN, token).apply();
        }
        return token;
    }
}
