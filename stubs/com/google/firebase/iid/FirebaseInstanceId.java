/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId: Firebase's instance-ID service is a
 * Google server that can't be had here. Only the members the app calls: one instance per process
 * whose token is made on this machine for this app install, random the first time and then kept in
 * the app's own preferences, as an instance id is.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String kept = prefs.getString("token", null);
        if (kept == null) {
            byte[] id = new byte[8], secret = new byte[48];
            SecureRandom random = new SecureRandom();
            random.nextBytes(id);
            random.nextBytes(secret);
            int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            kept = Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
            prefs.edit().putString("token", kept).commit();
        }
        token = kept;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId(ActivityThread.currentApplication());
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // The returned task is already complete, whereas Firebase's getInstanceId task can finish
        // later, after a round trip to its servers.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
