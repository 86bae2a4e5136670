// Stand-in for the Tasks API of Google Play services (see README, stubs/).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
