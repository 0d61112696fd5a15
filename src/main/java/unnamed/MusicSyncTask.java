/*
 * Sends the current media state to the device as a music message when it changed or a start was
 * flagged.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import evmero.amazfitmaster.MainService;

public class MusicSyncTask implements Runnable {

    public MusicControl owner;

    public MusicSyncTask(MusicControl owner, boolean force) {

        this.owner = owner;
    }

    @Override
    public void run() {

        try {
            // getAndSet(false) consumes the start flag, so only the first run after it is set
            // skips the change check and sends full track details.
            boolean startedFlag = owner.startedFlag.getAndSet(false);
            if (!startedFlag) {
                // Without a fresh start, a run with nothing changed since the last sent info ends
                // here.
                boolean ret = owner.mediaInfo.differsFrom(owner.infoCache);
                if (!ret) return;
            }
            // The message is built from a copy, so later changes to owner.mediaInfo cannot alter
            // it mid-send; a clone failure ends the run in the outer catch.
            MediaInfo mediaInfo = (MediaInfo) owner.mediaInfo.clone();
            if (mediaInfo == null) return;

            Log.d("", "MusicControl.MusicSyncTaskRunnable mediaInfo=" + mediaInfo);
            RemoteMessage remoteMessage = null;
            // BUFFERING is reported as PAUSE; STOPPED and DISABLE carry NO_MUSIC,
            // NOTIFICATION_DISABLE carries NO_PERMISSION, and any other state carries APP_KILL.
            switch (mediaInfo.playState) {
                case BUFFERING:
                    remoteMessage = new RemoteMessage(RemoteMessage.TransportCommand.PAUSE);
                    break;
                case PLAYING:
                    remoteMessage = new RemoteMessage(RemoteMessage.TransportCommand.PLAY);
                    break;
                case PAUSED:
                    remoteMessage = new RemoteMessage(RemoteMessage.TransportCommand.PAUSE);
                    break;
                case STOPPED:
                case DISABLE:
                    remoteMessage = new RemoteMessage(RemoteMessage.TransportCommand.PAUSE);
                    remoteMessage.setAppStatus(RemoteMessage.AppStatus.NO_MUSIC);
                    break;
                case NOTIFICATION_DISABLE:
                    remoteMessage = new RemoteMessage(RemoteMessage.TransportCommand.PAUSE);
                    remoteMessage.setAppStatus(RemoteMessage.AppStatus.NO_PERMISSION);
                    break;
                default:
                    remoteMessage = new RemoteMessage(RemoteMessage.TransportCommand.PAUSE);
                    remoteMessage.setAppStatus(RemoteMessage.AppStatus.APP_KILL);
                    break;
            }

            // Divided by 1000 and truncated, so 83500 becomes 83; duration below is scaled the
            // same way.
            remoteMessage.setPosition((int) (mediaInfo.position / 1000));

            boolean same_flag = true;
            // The track counts as the same only when a cached copy exists and artist, album and
            // title all match; TextUtils.equals treats two nulls as equal.
            if (owner.infoCache == null
                    || !TextUtils.equals(owner.infoCache.artist, mediaInfo.artist)
                    || !TextUtils.equals(owner.infoCache.album, mediaInfo.album)
                    || !TextUtils.equals(owner.infoCache.title, mediaInfo.title)) {
                same_flag = false;
            }

            if (startedFlag) same_flag = false;

            // Same track as last sent: only state and position go out
            if (remoteMessage.getAppStatus() != RemoteMessage.AppStatus.NO_MUSIC
                    && remoteMessage.getAppStatus() != RemoteMessage.AppStatus.NO_PERMISSION && same_flag) {
                remoteMessage.setAppStatus(RemoteMessage.AppStatus.UNKNOWN);
            } else {
                remoteMessage.setArtist(mediaInfo.artist);
                remoteMessage.setAlbum(mediaInfo.album);
                remoteMessage.setDuration((int) (mediaInfo.duration / 1000));
                remoteMessage.setTitle(mediaInfo.title);
            }

            byte[] value = remoteMessage.toBytes();

            // The cache is updated only after writePieces reports success, so after a failed write
            // the next run still compares against the last info that did go out.
            if (MainService.deviceManager.amazfitUtil.commandWriter != null) {
                if (MainService.deviceManager.amazfitUtil.commandWriter.writePieces(value, (byte) 3)) {
                    try {
                        owner.infoCache = (MediaInfo) mediaInfo.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    // After a DISABLE message, the cache is cleared and the media info reset, so
                    // the next message carries full track details again.
                    if (mediaInfo.playState == RemoteMessage.PlayState.DISABLE) {
                        owner.infoCache = null;
                        owner.resetMediaInfo();
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including a clone failure, is printed and the run ends without
            // sending.
            e.printStackTrace();
        }
    }
}
