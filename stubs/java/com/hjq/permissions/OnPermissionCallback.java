// Stand-in for the XXPermissions library (com.hjq.permissions), written for this
// project because no package registry reachable here serves it.
package com.hjq.permissions;

import java.util.List;

/** Receives the outcome of {@link XXPermissions#request(OnPermissionCallback)}. */
public interface OnPermissionCallback {

    /**
     * Some or all of the asked permissions are granted.
     *
     * @param permissions the granted ones
     * @param allGranted  true when every asked permission is granted
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * Some of the asked permissions were refused.
     *
     * @param permissions   the refused ones
     * @param doNotAskAgain true when at least one of them can no longer be asked for
     *                      (the system will not show its dialog again)
     */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
