/*
 * Receives a broadcast carrying "artist" and "track" extras and passes them on to the media
 * controller. Either extra may be null, and the broadcast is ignored while no controller exists.
 */
package evmero.amazfitmaster.func_button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import evmero.amazfitmaster.MainService;

public class MusicBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String artist = intent.getStringExtra("artist");
        String track = intent.getStringExtra("track");

        if (MainService.mediaController != null)
        {
            MainService.mediaController.updateTrack(artist, track);
        }
    }
}
