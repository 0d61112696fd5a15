package evmero.amazfitmaster;

import android.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test support: what a first run sets up before the screens open. */
public class TestApp {
    /** Grants the permissions PermissionsActivity asks for, as the user would. */
    public static void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
    }

    /** Creates MainService as Android would; returns how its start ended (null when it ran through). */
    public static Throwable startService() {
        grantPermissions();
        try {
            Robolectric.buildService(MainService.class).create();
            return null;
        } catch (Throwable t) {
            return t;
        }
    }
}
