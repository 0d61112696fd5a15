/*
 * Receives a broadcast carrying a band auth key in its "to_mbm" extra. When the text has the
 * expected shape, the key is extracted, written to a file on external storage and saved into the
 * shared settings. The band connection is then reset so the new key is used. Nothing happens when
 * the settings have not been loaded.
 */
package evmero.amazfitmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import unnamed.AppUtils;
import unnamed.SettingsDatabase;

public class MiFitBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String to_mbm = intent.getStringExtra("to_mbm");

        // the extra carries the auth key, so only its length is logged
        AppUtils.logDebug("to_mbm len=" + to_mbm.length());

        // Only a 52-character extra is treated as a key. The first 5 characters are dropped and
        // spaces removed, and the result must have exactly 32 characters; for example, 47
        // remaining characters with 15 spaces leave 32.
        if(to_mbm.length() == 52) // getting auth key from broadcast
        {
            String authKey = to_mbm.substring(5).replaceAll(" ", "");

            if(authKey.length() == 32 && MainService.settings != null)
            {
                AppUtils.showToast(context, R.string.got_key, Toast.LENGTH_LONG);

                try
                {
                    // A failure writing the file is only printed; the key is still saved to
                    // settings afterwards.
                    File file = new File(Environment.getExternalStorageDirectory() + "/amazfitmaster/key_extra_auth.txt");
                    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                    try
                    {
                        bw.write(authKey);
                    }
                    finally
                    {
                        bw.close();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // save auth key to settings
                MainService.settings.pump = authKey;
                // isPaired is cleared to 0 in the same update that stores the key.
                MainService.settings.isPaired = 0;
                SettingsDatabase.updateSettings();

                // reset miband connections and reconnect
                MainService.deviceManager.disconnect();
                MainService.deviceManager.reconnect();
            }
        }
    }
}
