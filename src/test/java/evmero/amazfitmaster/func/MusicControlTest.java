/*
 * Robolectric tests of music control driven from the band. Raw button packets are fed to a
 * ButtonNotifyListener built on the device manager's amazfitUtil. The tests check the resulting
 * media keys, volume steps and MusicControl state in MainService.notifier. A START key makes
 * MusicControl read the active media session through MediaSessionManager when notification access
 * is granted, and report NOTIFICATION_DISABLE when it is not. A player's metachanged broadcast is
 * checked separately against the artist and track held by the button's media controller.
 */
package evmero.amazfitmaster.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.app_notification.AppNotificationService;
import unnamed.ButtonNotifyListener;
import unnamed.DeviceInfoProfile;
import unnamed.MusicControl;
import unnamed.RemoteMessage;
import unnamed.RemoteMessage.RemoteKey;

@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new listener is built for each test.
     */
    private ButtonNotifyListener band;

    @Before
    public void setUp() {
        TestApp.startService();
        band = new ButtonNotifyListener(MainService.deviceManager.amazfitUtil);
    }

    /**
     * Feeds the listener a two-byte packet: the music-event marker, then the key's code.
     */
    private void bandKey(RemoteKey key) {
        band.onBytes(new byte[]{ButtonNotifyListener.musicEvent, key.getCode()});
    }

    /**
     * Only the title varies; the artist, the album and the 200000 ms duration are the same for
     * every track.
     */
    private static MediaMetadata track(String title) {
        return new MediaMetadata.Builder().putText(MediaMetadata.METADATA_KEY_TITLE, title)
                .putText(MediaMetadata.METADATA_KEY_ARTIST, "The Band").putString(MediaMetadata.METADATA_KEY_ALBUM, "Live")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200000).build();
    }

    @Test
    public void bandKeysBecomeMediaKeysAndVolumeSteps() {
        AudioManager audio = Func.audio();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        bandKey(RemoteKey.NEXT);
        bandKey(RemoteKey.PREV);
        bandKey(RemoteKey.PLAY);
        bandKey(RemoteKey.PAUSE);
        int next = KeyEvent.KEYCODE_MEDIA_NEXT, prev = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        int play = KeyEvent.KEYCODE_MEDIA_PLAY, pause = KeyEvent.KEYCODE_MEDIA_PAUSE;
        // Each band key becomes a down and up pair of the matching media key, in the order sent.
        assertEquals(Arrays.asList("down:" + next, "up:" + next, "down:" + prev, "up:" + prev,
                "down:" + play, "up:" + play, "down:" + pause, "up:" + pause), Func.keys());

        // Volume keys step the music stream by one: 7 rises to 8, then two steps down leave 6.
        bandKey(RemoteKey.VOL_UP);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bandKey(RemoteKey.VOL_DOWN);
        bandKey(RemoteKey.VOL_DOWN);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void sessionTrackChangeReachesMusicControl() {
        MainService.settings.mibandVersion = DeviceInfoProfile.typeThird;
        // Listing AppNotificationService in the secure "enabled_notification_listeners" setting
        // grants notification access; the next test empties it and gets NOTIFICATION_DISABLE
        // instead.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, AppNotificationService.class).flattenToString());
        // A session playing "First song" at 30000 ms is registered with the session manager, where
        // START finds it.
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setPackageName("com.example.player");
        shadowOf(controller).setMetadata(track("First song"));
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 30000, 1f).build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);

        // After START and an idle looper, MusicControl has started and copied the package, title,
        // artist and play state from that session.
        bandKey(RemoteKey.START);
        ShadowLooper.idleMainLooper();
        MusicControl music = MainService.notifier;
        assertTrue(music.started);
        assertEquals("com.example.player", music.playerPackage);
        assertEquals("First song", music.mediaInfo.title);
        assertEquals("The Band", music.mediaInfo.artist);
        assertEquals(RemoteMessage.PlayState.PLAYING, music.mediaInfo.playState);

        // A metadata callback from the controller replaces the stored track, including its 200000
        // ms duration.
        shadowOf(controller).executeOnMetadataChanged(track("Second song"));
        ShadowLooper.idleMainLooper();
        assertEquals("Second song", music.mediaInfo.title);
        assertEquals(200000, music.mediaInfo.duration);
    }

    @Test
    public void withoutNotificationAccessTheBandIsToldSo() {
        MainService.settings.mibandVersion = DeviceInfoProfile.typeThird;
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        bandKey(RemoteKey.START);
        assertTrue(MainService.notifier.started);
        assertEquals(RemoteMessage.PlayState.NOTIFICATION_DISABLE, MainService.notifier.mediaInfo.playState);
        // STOP clears the started flag that START set.
        bandKey(RemoteKey.STOP);
        assertFalse(MainService.notifier.started);
    }

    @Test
    public void playerTrackBroadcastReachesTheButtonHandler() {
        // The artist and track extras of this broadcast are copied onto the function button's
        // media controller.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "The Band").putExtra("track", "Song"));
        ShadowLooper.idleMainLooper();
        assertEquals("The Band", MainService.mediaController.artist);
        assertEquals("Song", MainService.mediaController.track);
    }
}
