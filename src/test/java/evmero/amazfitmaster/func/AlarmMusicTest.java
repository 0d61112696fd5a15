/*
 * Robolectric test of a music alarm. RemindReceiver is handed an alarm, and the media controller's
 * handler is then stepped one second at a time, with the media keys sent and the music volume
 * checked after each step.
 */
package evmero.amazfitmaster.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.alarm.RemindReceiver;
import unnamed.AlarmInfo;

@RunWith(RobolectricTestRunner.class)
public class AlarmMusicTest {
    /** A second of the handler's clock passes; with due set, the step's time (wall clock) has come. */
    private static void second(boolean due) {
        // actionTime is a wall-clock time, so setting it to now makes the pending step due when
        // the handler next runs.
        if (due)
            MainService.mediaController.actionTime = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The media controller's handler has its own looper, which is idled too so that its due
        // tasks run.
        shadowOf(MainService.mediaController.handler.getLooper()).idle();
    }

    @Test
    public void musicAlarmStartsThePlayerQuietlyAndRaisesTheVolume() {
        TestApp.startService();
        AudioManager audio = Func.audio();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        AlarmInfo alarm = new AlarmInfo();
        alarm.repeatMode = 2;
        alarm.soundType = 1;
        alarm.enabled = 1;
        alarm.ringtoneUri = "-";
        alarm.label = alarm.userText = alarm.template = "";
        RemindReceiver.alarmInfo = alarm;
        new RemindReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

        // Receiving the alarm schedules the first step more than 9 s ahead, so a second that is
        // not due sends no key and leaves the volume at 12.
        assertTrue(MainService.mediaController.actionTime - System.currentTimeMillis() > 9000);
        second(false);
        assertEquals(Collections.emptyList(), Func.keys());
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The first due step sends play and drops the volume to 1.
        second(true);
        int play = KeyEvent.KEYCODE_MEDIA_PLAY;
        assertEquals(Arrays.asList("down:" + play, "up:" + play), Func.keys());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        second(false);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Nine more due steps raise the volume by one each, 1 + 9 = 10; after that the alarm is
        // cleared and a further due step leaves the volume alone.
        for (int step = 1; step < 10; step++)
            second(true);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(MainService.mediaController.alarm);
        second(true);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
