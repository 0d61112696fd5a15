package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * First step of MainService.onCreate, before the database is opened: makes sure the app folder
 * on external storage exists. The database, the imported copy and the extra auth key file all
 * live there, and SQLite cannot create a file in a missing folder.
 */
public class AppInit {

    public static void init() {
        File folder = new File(Environment.getExternalStorageDirectory(), DatabaseHelper.folderName);
        if (!folder.exists() && !folder.mkdirs())
            Log.e("MBM", "AppInit.init cannot create " + folder.getPath());
    }
}
