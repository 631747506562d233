package permission;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import android.content.pm.PackageManager;

import java.util.Map;

/**
 * Checks and requests a set of runtime permissions. It must be built in onCreate, since it
 * registers an activity result launcher.
 */
public class PermissionRequester {

    public interface Callback {
        void onResult(PermissionResult result);
    }

    /**
     * The answer to a request: granted only when every asked permission was granted.
     */
    public static class PermissionResult {
        public final boolean granted;
        public final Map<String, Boolean> permissions;

        PermissionResult(Map<String, Boolean> permissions) {
            this.permissions = permissions;
            this.granted = !permissions.containsValue(false);
        }
    }

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;

    public PermissionRequester(AppCompatActivity activity, String[] permissions, Callback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> callback.onResult(new PermissionResult(result)));
    }

    public boolean isGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request() {
        launcher.launch(permissions);
    }
}
