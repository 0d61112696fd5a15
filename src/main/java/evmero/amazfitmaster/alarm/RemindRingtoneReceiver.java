/*
 * Plays the alarm ringtone in a loop on the alarm stream when its scheduled broadcast arrives,
 * using the path RemindReceiver left in ringtonePath. A delivery while it is already playing stops
 * the player instead of restarting it. stopRingtone tears everything down: it clears the path,
 * cancels the pending schedule and the cancel notification, releases the player and stops the
 * band's alert.
 */
package evmero.amazfitmaster.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import evmero.amazfitmaster.MainService;

import unnamed.AppUtils;

public class RemindRingtoneReceiver extends BroadcastReceiver {
    public static MediaPlayer player;

    /**
     * Null means nothing to play, and onReceive returns early.
     */
    public static String ringtonePath;

    public static void stopRingtone() {
        // Cleared first so a broadcast arriving during teardown finds no path and returns.
        ringtonePath = null;

        AppUtils.cancelAlarm(MainService.context, RemindRingtoneReceiver.class);

        RemindReceiver.cancelNotification();

        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
            player = null;
        }

        // The band alert is stopped only when the device is connected and authenticated.
        if(MainService.deviceManager != null
            && MainService.deviceManager.isConnected()
                    && MainService.deviceManager.isAuthenticated()){
            MainService.deviceManager.alertUtil.stopAlert();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        AppUtils.log("RemindRingtoneReceiver.onReceive");
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppUtils.log("RemindRingtoneReceiver.onReceive ACTION_BOOT_COMPLETED");
        }

        if(MainService.deviceManager == null) {
            AppUtils.logError("RemindRingtoneReceiver.onReceive MainService.mMiBandApi == null");
            return;
        }

        if (ringtonePath == null) {
            AppUtils.logError("RemindRingtoneReceiver.onReceive mRingtone == null");
            return;
        }

        AudioManager am = (AudioManager) MainService.context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return;

        // A delivery while playing acts as a toggle: it stops and releases without playing again.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;

            return;
        }

        player = new MediaPlayer();

        // If the path cannot be opened, falls back to the bundled ring.mp3 asset; if that also
        // fails, the player is released and nothing plays.
        try {
            player.setDataSource(ringtonePath);
        } catch (Exception ex) {
            //Не удалось открыть файл мелодии, используем встроенную
            AppUtils.logError(ex.getMessage());

            try {
                AssetFileDescriptor descriptor = MainService.context.getAssets().openFd("ring.mp3");
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } catch (Exception ex2) {
                AppUtils.logError(ex2.getMessage());
                player.release();
                player = null;
                return;
            }
        }

        try {
            // The stream type is set before prepare so it applies; prepare runs synchronously on
            // the receiver's thread.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.prepare();
            player.setLooping(true);
            player.start();
        } catch (Exception ex) {
            AppUtils.logError(ex.getMessage());
            player.release();
            player = null;
            return;
        }
    }
}
