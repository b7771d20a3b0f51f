/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (see FirebaseInstanceId here): the result
 * of an instance id lookup, with the one member the app reads.
 */
package com.google.firebase.iid;

/**
 * The real interface also has getId.
 */
public interface InstanceIdResult {
    String getToken();
}
