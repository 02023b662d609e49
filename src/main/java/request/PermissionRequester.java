package request;

import android.app.Activity;

import java.util.ArrayList;

public final class PermissionRequester {

    /**
     * Unused slots of the array may be null; only the named permissions are requested.
     */
    public static void request(int requestCode, Activity activity, String[] permissions) {
        ArrayList<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (permission != null && !permission.isEmpty()) {
                list.add(permission);
            }
        }
        if (list.isEmpty()) {
            return;
        }
        activity.requestPermissions(list.toArray(new String[0]), requestCode);
    }
}
