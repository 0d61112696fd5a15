/*
 * Starts MainService as a foreground service whenever this receiver gets a broadcast, logging each
 * delivery. The intent's action is not checked, so every delivered action starts it.
 */
package evmero.amazfitmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppUtils;
import android.support.v4.content.ContextCompat;

public class Startup extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log("Startup.onReceive");
        Intent newStartIntent = new Intent(context, MainService.class);
        ContextCompat.startForegroundService(context, newStartIntent);
    }
}
