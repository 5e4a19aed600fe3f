// Stand-in for the XXPermissions library (com.hjq.permissions), written for this
// project because no package registry reachable here serves it.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Asks for runtime permissions:
 * {@code XXPermissions.with(context).permission(a, b).request(callback)}.
 *
 * <p>Permissions already granted go straight to {@link OnPermissionCallback#onGranted}. The
 * others are asked of the user through the activity's {@link ActivityResultRegistry}
 * (a {@link ActivityResultContracts.RequestMultiplePermissions} launcher registered for this one
 * request and unregistered when its answer arrives); then those granted go to {@code onGranted}
 * and those refused to {@link OnPermissionCallback#onDenied}, whose {@code doNotAskAgain} is true
 * when the system would no longer show its dialog for one of them
 * ({@code !shouldShowRequestPermissionRationale}).
 */
public final class XXPermissions {

    private final Context context;
    private final LinkedHashSet<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission != null) {
                    this.permissions.add(permission);
                }
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        final List<String> asked = new ArrayList<>(permissions);
        final List<String> granted = new ArrayList<>();
        final List<String> missing = new ArrayList<>();
        for (String permission : asked) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(granted, true);
            }
            return;
        }

        final Activity activity = findActivity(context);
        if (!(activity instanceof ActivityResultRegistryOwner)) {
            // Nobody to show the system dialog: what is not granted stays refused.
            report(callback, granted, missing, false);
            return;
        }

        ActivityResultRegistry registry =
                ((ActivityResultRegistryOwner) activity).getActivityResultRegistry();
        // unique even across process restarts, so no result saved by an earlier process can match
        final String key = "com.hjq.permissions.XXPermissions#" + UUID.randomUUID();
        final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(registry.register(key, new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher.get().unregister();
                    List<String> nowGranted = new ArrayList<>(granted);
                    List<String> refused = new ArrayList<>();
                    boolean doNotAskAgain = false;
                    for (String permission : missing) {
                        Boolean answer = result.get(permission);
                        if (Boolean.TRUE.equals(answer)) {
                            nowGranted.add(permission);
                        } else {
                            refused.add(permission);
                            // No answer at all means the request was interrupted, not refused for good.
                            if (answer != null && !ActivityCompat
                                    .shouldShowRequestPermissionRationale(activity, permission)) {
                                doNotAskAgain = true;
                            }
                        }
                    }
                    // keep the order in which the permissions were asked
                    List<String> orderedGranted = new ArrayList<>();
                    for (String permission : asked) {
                        if (nowGranted.contains(permission)) {
                            orderedGranted.add(permission);
                        }
                    }
                    report(callback, orderedGranted, refused, doNotAskAgain);
                }));
        launcher.get().launch(missing.toArray(new String[0]));
    }

    private static void report(OnPermissionCallback callback, List<String> granted,
                               List<String> refused, boolean doNotAskAgain) {
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, refused.isEmpty());
        }
        if (!refused.isEmpty()) {
            callback.onDenied(refused, doNotAskAgain);
        }
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (current instanceof ContextWrapper) {
                Context base = ((ContextWrapper) current).getBaseContext();
                if (base == current) {
                    return null;
                }
                current = base;
            } else {
                return null;
            }
        }
        return null;
    }
}
