/*
 * Tests the notification queue held in MainService.cacheHelper: how add and the remove calls
 * change its pending list, and which ignore reason getIgnoreReason returns for each switch, screen
 * and ringer state. It also checks that a message which cannot be sent stays queued with an error
 * text on its NotificationInfo. Each test starts the service first, so the queue and the settings
 * it reads are in place.
 */
package evmero.amazfitmaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import unnamed.AlarmNotificationMessage;
import unnamed.NotificationInfo;
import unnamed.NotificationProcessor;

@RunWith(RobolectricTestRunner.class)
public class NotificationQueueTest {
    private NotificationProcessor queue;

    @Before
    public void start() {
        TestApp.startService();
        queue = MainService.cacheHelper;
    }

    /**
     * Builds a message with the given id and info. The other arguments are fixed, so the tests
     * differ only in id, info or the notify fields they change later.
     */
    private static AlarmNotificationMessage message(int id, NotificationInfo info) {
        return new AlarmNotificationMessage(id, info, 0, 1, 0, 0, 0, 0, 0, "", 0, "", NotificationProcessor.iconAlert,
                0, 1, 0, "sms", "Title", "Text", 1, 1, 1, 1, 0, 0, "");
    }

    @Test
    public void addKeepsOneRemoveMessageAndRemoveDropsById() {
        AlarmNotificationMessage first = message(NotificationProcessor.removeNotificationId, null);
        AlarmNotificationMessage second = message(NotificationProcessor.removeNotificationId, null);
        AlarmNotificationMessage a = message(5, null), b = message(5, null), c = message(6, null);
        // A second remove message replaces the first, so only the later one stays. Both messages
        // with id 5 are kept, so ids need not be unique.
        queue.add(first);
        queue.add(second);
        queue.add(a);
        queue.add(b);
        queue.add(c);
        assertEquals(Arrays.asList(second, a, b, c), queue.pending);

        // removeById drops every message with that id, here both id-5 entries.
        queue.removeById(5);
        assertEquals(Arrays.asList(second, c), queue.pending);
        // processing is set by hand so removeCurrent has a current message to end. Afterwards the
        // list is empty and the flag is cleared.
        queue.processing = true;
        queue.removeCurrent();
        assertTrue(queue.pending.isEmpty());
        assertFalse(queue.processing);
    }

    @Test
    public void ignoreReasonsFollowSwitchScreenAndRinger() {
        Context context = MainService.context;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        AlarmNotificationMessage m = message(1, null);
        // The string "false" means nothing blocks the message; any other result has the form built
        // by reason().
        assertEquals("false", NotificationProcessor.getIgnoreReason(m));

        // The global switch is checked first. With it on, each notify field matters only in its
        // own case: screen on, or the normal, vibrate or silent ringer mode.
        MainService.settings.notificationEnabled = 0;
        assertEquals(reason(R.string.notifications_disabled), NotificationProcessor.getIgnoreReason(m));
        MainService.settings.notificationEnabled = 1;
        m.notifyScreenOn = 0;
        assertEquals(reason(R.string.notification_screen_on), NotificationProcessor.getIgnoreReason(m));
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        m.notifyNormalMode = 0;
        assertEquals(reason(R.string.notification_normal_mode), NotificationProcessor.getIgnoreReason(m));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // notifyNormalMode 0 does not block in vibrate mode, so each ringer flag is checked only
        // in its own mode.
        assertEquals("false", NotificationProcessor.getIgnoreReason(m));
        m.notifyVibrateMode = 0;
        assertEquals(reason(R.string.notification_vibrate_mode), NotificationProcessor.getIgnoreReason(m));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        m.notifySilentMode = 0;
        assertEquals(reason(R.string.notification_silent_mode), NotificationProcessor.getIgnoreReason(m));
    }

    private static String reason(int res) {
        return MainService.context.getString(R.string.ignore) + " \"" + MainService.context.getString(res) + "\"";
    }

    @Test
    public void unsentMessagesStayQueuedWithTheirError() throws Exception {
        NotificationInfo info = new NotificationInfo(NotificationInfo.TYPE_SMS, "Title", MainService.context.getResources().getDrawable(R.drawable.sms));
        AlarmNotificationMessage m = message(7, info);
        shadowOf(MainService.deviceManager.bluetoothAdapter).setEnabled(false);
        queue.add(m);
        // processQueue works off the calling thread, so the loop polls the info state every 10 ms
        // for up to 5 s.
        queue.processQueue();
        for (int i = 0; i < 500 && info.state == 0; i++)
            Thread.sleep(10);
        // With Bluetooth off the send fails: state 2, an error status naming the cause, and the
        // message still pending.
        assertEquals(2, info.state);
        assertEquals(error(R.string.bluetooth_off), info.status);
        assertEquals(Arrays.asList(m), queue.pending);

        shadowOf(MainService.deviceManager.bluetoothAdapter).setEnabled(true);
        // With Bluetooth on but no connection, processNotification returns false with a
        // not-connected error.
        assertFalse(queue.processNotification(m));
        assertEquals(error(R.string.not_connected), info.status);

        // Once the message is removed from the queue, processing it reports it as handled: true,
        // state 4, and the removed status.
        queue.removeById(7);
        assertTrue(queue.processNotification(m));
        assertEquals(4, info.state);
        assertEquals(MainService.context.getString(R.string.removed), info.status);
    }

    private static String error(int res) {
        return MainService.context.getString(R.string.error) + " " + MainService.context.getString(res);
    }
}
