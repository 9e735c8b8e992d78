// Stand-in for Google Play services' tasks API (com.google.android.gms:play-services-tasks):
// Firebase needs Google's servers and its served versions are AndroidX-only.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
