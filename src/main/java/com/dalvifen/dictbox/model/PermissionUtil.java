/*
 * Checks and requests Android runtime permissions. ensurePermissions returns true only when every
 * listed permission is already granted. Otherwise it requests just the missing permissions and
 * returns false, and the answer arrives in the activity's permission callback, where isGranted
 * checks it.
 */
package com.dalvifen.dictbox.model;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public abstract class PermissionUtil {
    public static boolean ensurePermissions(Activity activity, int requestCode, String... permissions) {
        boolean allGranted = true;
        ArrayList<String> permissionsToRequest = new ArrayList<String>();

        for (String permission : permissions) {
            boolean granted = (ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED);

            allGranted &= granted;
            if (!granted) {
                permissionsToRequest.add(permission);
            }
        }

        // When no permissions are passed, allGranted stays true and nothing is requested.
        if (allGranted) {
            return true;
        }

        ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(
                new String[permissionsToRequest.size()]), requestCode);

        return false;
    }


    public static boolean isGranted(int requestCode, int requestCode_grans, int[] grantResults){
        // A different request code means the result belongs to another request, so it counts as
        // not granted. Only the first result is inspected.
        if (requestCode == requestCode_grans) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return true;

            } else {
                return false;

            }
        }else return false;
    }
}
