/*
 * Stand-in for Google Play services' tasks, for the Wearable API stand-in: a task that has
 * already succeeded. Only the members the app calls.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
