/*
 * Stand-in for the RxPermissions library (rxpermissions2, not served by any registry): the
 * headless fragment that asks for permissions and receives the answers.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * View-less fragment added to the activity so the platform's permission answer comes back to
 * {@link #onRequestPermissionsResult}. Each request gets its own request code.
 */
public class RxPermissionsFragment extends Fragment {

    /** Receives the answer to one request. */
    interface ResultCallback {
        /**
         * @param granted   per requested name, in request order
         * @param rationale per requested name, whether a rationale should be shown
         */
        void onResult(String[] permissions, boolean[] granted, boolean[] rationale);
    }

    private final SparseArray<ResultCallback> mPending = new SparseArray<>();
    private int mNextRequestCode = 1;

    void request(String[] permissions, ResultCallback callback) {
        int requestCode = mNextRequestCode++;
        mPending.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResultCallback callback = mPending.get(requestCode);
        if (callback == null) {
            return;
        }
        mPending.remove(requestCode);
        boolean[] granted = new boolean[permissions.length];
        boolean[] rationale = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // An interrupted request comes back with no results; that counts as denied.
            granted[i] = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            rationale[i] = !granted[i] && shouldShowRequestPermissionRationale(permissions[i]);
        }
        callback.onResult(permissions, granted, rationale);
    }
}
