/*
 * Stand-in for the Firebase instance id's result: the token this device is reached by.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
