/*
 * Stand-in for Google Play services, a host program on the device with sign-in, games and ad
 * services behind it; none is here. Nobody is signed in.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A task that is already finished, so a listener added to it is called at once. */
public class Task<T> {
    private final boolean mSuccessful;
    private final T mResult;

    public Task(boolean successful, T result) {
        mSuccessful = successful;
        mResult = result;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public T getResult() {
        return mResult;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<T> listener) {
        if (mSuccessful) {
            listener.onSuccess(mResult);
        }
        return this;
    }
}
