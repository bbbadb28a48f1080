/*
 * Asks for external storage write access from any Context by first finding the Activity behind it.
 * It then either shows a rationale toast or launches the system permission request.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;
import java.util.List;

/**
 * class help us to request the storage permissions
 */
public class PermissionHelper {

    private static final String[] VERY_DANGEROUS_PERMISSIONS = {

            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };
    private static final List<String> EDUCATION_PERMISSIONS = Arrays.asList(

            Manifest.permission.WRITE_EXTERNAL_STORAGE
    );
    private static final int PERMISSION_REQUEST_CODE = 1;


    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity turns up; a null or
     * non-wrapper context ends with null.
     */
    private static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }


    public static void requestPermission(Context context, String permission) {
        // Both the rationale check and the request use the write-storage permission.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(context), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity activity = getActivity(context);
        if (showRationale) {
            Toast.makeText(activity, "Write External Storage permission allows us to do store audio. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            // Code 1 is passed back to the activity's onRequestPermissionsResult so it can match
            // the reply.
            ActivityCompat.requestPermissions(activity, VERY_DANGEROUS_PERMISSIONS, PERMISSION_REQUEST_CODE);
        }

    }

}
