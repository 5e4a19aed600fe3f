// Stand-in for the XXPermissions library (com.hjq.permissions), written for this
// project because no package registry reachable here serves it.
package com.hjq.permissions;

/** The permission names the app asks for; the values are the platform's android.permission.* strings. */
public final class Permission {

    public static final String CAMERA = "android.permission.CAMERA";

    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
