/*
 * Stand-in for Google Play services' tasks, for the Wearable API stand-in: a task that has
 * already succeeded. Only the members the app calls.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(mResult);
        return this;
    }
}
