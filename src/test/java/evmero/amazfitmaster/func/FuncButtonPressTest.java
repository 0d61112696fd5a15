/*
 * Robolectric tests of what a function-button press does while the service is running. Each test
 * registers actions for a tap count through the Func helper and presses. It then checks the media
 * keys recorded by Func.keys(), the broadcast intents sent, the music volume or the stored alarm.
 * setUp switches the button on and stores a profile with a 400 ms tap interval, and tearDown
 * clears the static headset receiver so the next test's service starts without one. The last test
 * sends headset-plug broadcasts instead of pressing and checks how the profile's flags switch the
 * button.
 */
package evmero.amazfitmaster.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import unnamed.AlarmDB;
import unnamed.AlarmInfo;
import unnamed.FuncButtonActionDB;
import unnamed.FuncButtonActionInfo;
import unnamed.FuncButtonProfileInfo;
import unnamed.MediaHandler;

@RunWith(RobolectricTestRunner.class)
public class FuncButtonPressTest {
    /**
     * Key codes as strings, in the same form as the "down:<code>" and "up:<code>" entries of
     * Func.keys().
     */
    private static final String NEXT = KeyEvent.KEYCODE_MEDIA_NEXT + "";
    private static final String PREVIOUS = KeyEvent.KEYCODE_MEDIA_PREVIOUS + "";

    /**
     * The plug state travels in the "state" extra: 1 for plugged, 0 for unplugged.
     */
    private final Intent plugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
    private final Intent unplugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);

    @Before
    public void setUp() {
        // Android hands the last plug state to a new receiver; the service skips it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(plugged);
        // Cleared so that the service started on the next line registers a receiver of its own.
        MainService.headsetReceiver = null;
        TestApp.startService();
        MainService.settings.funcButtonEnabled = 1;
        // The profile is read, edited and written back with Func.store, and every later profile
        // change in these tests keeps that fetch, edit, store order.
        FuncButtonProfileInfo profile = Func.profile();
        profile.timeInterval = 400;
        Func.store(profile);
    }

    @After
    public void tearDown() {
        // the sticky intent kept here would stop later services from registering their receiver
        MainService.headsetReceiver = null;
    }

    @Test
    public void pressRunsTheProfilesActionAsAMediaKey() {
        // The second argument is the action run during a call; here no on-call action is set.
        Func.addAction(1, MediaHandler.ACTION_NEXT, MediaHandler.ACTION_NONE);
        Func.press(1);
        // Without a player package, the action is recorded as a key down followed by a key up.
        assertEquals(Arrays.asList("down:" + NEXT, "up:" + NEXT), Func.keys());

        FuncButtonProfileInfo profile = Func.profile();
        // With a player package set, the press goes out as ACTION_MEDIA_BUTTON broadcasts
        // addressed to that package, and Func.keys() still holds only the two entries of the first
        // press.
        profile.playerPackage = "com.example.player";
        Func.store(profile);
        Func.press(1);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent down = sent.get(sent.size() - 2), up = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, up.getAction());
        assertEquals("com.example.player", up.getPackage());
        KeyEvent key = down.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.ACTION_DOWN, key.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) up.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());
        assertEquals(2, Func.keys().size());
    }

    @Test
    public void playPauseWithoutAPlayerFollowsWhatIsPlaying() {
        Func.addAction(1, MediaHandler.ACTION_PLAY_PAUSE, MediaHandler.ACTION_NONE);
        Func.press(1);
        // The key follows AudioManager's music-active state: inactive gives PLAY on the first
        // press, active gives PAUSE on the second.
        shadowOf(Func.audio()).setIsMusicActive(true);
        Func.press(1);
        int play = KeyEvent.KEYCODE_MEDIA_PLAY, pause = KeyEvent.KEYCODE_MEDIA_PAUSE;
        assertEquals(Arrays.asList("down:" + play, "up:" + play, "down:" + pause, "up:" + pause), Func.keys());
    }

    @Test
    public void tapsWithinTheIntervalCountAsOneMultiTap() {
        Func.addAction(1, MediaHandler.ACTION_NEXT, MediaHandler.ACTION_NONE);
        Func.addAction(2, MediaHandler.ACTION_PREVIOUS, MediaHandler.ACTION_NONE);
        Func.press(2);
        assertEquals(Arrays.asList("down:" + PREVIOUS, "up:" + PREVIOUS), Func.keys());
        // Three taps have no action and record nothing, and each single press afterwards runs NEXT
        // by itself, so the list grows by two NEXT pairs.
        Func.press(3);
        Func.press(1);
        Func.press(1);
        assertEquals(Arrays.asList("down:" + PREVIOUS, "up:" + PREVIOUS, "down:" + NEXT, "up:" + NEXT,
                "down:" + NEXT, "up:" + NEXT), Func.keys());
    }

    @Test
    public void duringACallTheOnCallActionRunsEvenWithTheButtonOff() {
        AudioManager audio = Func.audio();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Func.addAction(1, MediaHandler.ACTION_VOLUME_DOWN, MediaHandler.ACTION_VOLUME_UP);
        // Outside a call the normal action runs, and volume 7 drops to 6.
        Func.press(1);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // In a call the on-call action runs instead and raises the volume back to 7.
        audio.setMode(AudioManager.MODE_IN_CALL);
        Func.press(1);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With the button off, a press during a call does nothing until the profile's callConnect
        // flag is set; after that, VOLUME_UP raises the volume to 8.
        MainService.settings.funcButtonEnabled = 0;
        Func.press(1);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        FuncButtonProfileInfo profile = Func.profile();
        profile.callConnect = 1;
        Func.store(profile);
        Func.press(1);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Out of the call the button is still off, so the press leaves the volume at 8.
        audio.setMode(AudioManager.MODE_NORMAL);
        Func.press(1);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void timerActionStartsAndStopsTheTimer() {
        AlarmInfo tea = new AlarmInfo();
        tea.repeatMode = 5;
        tea.label = "Tea";
        tea.timerDuration = 180000;
        tea.ringtoneUri = tea.userText = tea.template = "";
        int teaId = AlarmDB.insertAlarm(tea);
        // addAction returns the new action row's id, which is used to attach the Tea timer before
        // any press.
        int id = Func.addAction(1, MediaHandler.ACTION_TIMER, MediaHandler.ACTION_NONE);
        FuncButtonActionInfo action = FuncButtonActionDB.getRow(id);
        action.timerId = teaId;
        FuncButtonActionDB.updateRow(action);

        // The first press enables the timer and gives it a next fire time, and the second press
        // disables it again.
        Func.press(1);
        AlarmInfo started = AlarmDB.findAlarm(teaId, "id");
        assertEquals(1, started.enabled);
        assertTrue(started.nextTime > 0);
        Func.press(1);
        assertEquals(0, AlarmDB.findAlarm(teaId, "id").enabled);
    }

    @Test
    public void headsetPlugSwitchesTheButtonAsTheProfileSays() {
        // Before the flags are set, an unplug leaves the button on; idleMainLooper delivers each
        // broadcast to the receiver before the check.
        RuntimeEnvironment.getApplication().sendBroadcast(unplugged);
        ShadowLooper.idleMainLooper();
        assertEquals(1, MainService.settings.funcButtonEnabled);
        FuncButtonProfileInfo profile = Func.profile();
        // headsetDisconnect switches the button off on unplug. With headsetConnect at 0, a later
        // plug leaves it off, and setting headsetConnect to 1 makes the next plug turn it back on.
        profile.headsetDisconnect = 1;
        profile.headsetConnect = 0;
        Func.store(profile);
        RuntimeEnvironment.getApplication().sendBroadcast(unplugged);
        ShadowLooper.idleMainLooper();
        assertEquals(0, MainService.settings.funcButtonEnabled);

        RuntimeEnvironment.getApplication().sendBroadcast(plugged);
        ShadowLooper.idleMainLooper();
        assertEquals(0, MainService.settings.funcButtonEnabled);
        profile.headsetConnect = 1;
        Func.store(profile);
        RuntimeEnvironment.getApplication().sendBroadcast(plugged);
        ShadowLooper.idleMainLooper();
        assertEquals(1, MainService.settings.funcButtonEnabled);
    }
}
