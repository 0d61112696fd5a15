/*
 * Robolectric tests for the check button on the notification settings screen. With listener access
 * withdrawn, the check opens the system listener settings and toasts a no-access message. With
 * access granted, the check posts a self-test notification. It toasts ok when the listener service
 * gets that notification back within a second, and fail when it does not. check() builds a fresh
 * activity and clicks the preference, so each call runs one whole check.
 */
package evmero.amazfitmaster.appnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.app_notification.AppNotificationService;
import evmero.amazfitmaster.app_notification.AppNotificationSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationSettingsActivityTest {
    AppNotificationSettingsActivity activity;

    @Before
    public void setUp() {
        TestApp.startService();
    }

    void check() {
        // A new activity per call, so the field always refers to the activity of the latest check.
        activity = Robolectric.buildActivity(AppNotificationSettingsActivity.class).setup().get();
        activity.getSettingsFragment().findPreference("check_notification_service").performClick();
    }

    @Test
    public void withoutAccessTheCheckOpensTheSystemSettings() {
        Rules.listenerAccess(false);
        check();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // The toast is shown only after the main looper drains, although the settings intent is
        // already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.notification_no_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selfTestReportsWhetherTheListenerAnswers() {
        Rules.listenerAccess(true);
        ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        check();
        // The self-test notification the check just posted, fed back to the listener below as the
        // system would deliver it.
        Notification posted = manager.getNotification(AppNotificationService.notificationId);
        Robolectric.buildService(AppNotificationService.class).create().get()
                .onNotificationPosted(Rules.posted("evmero.amazfitmaster", AppNotificationService.notificationId, posted));
        // Receiving its own self-test notification makes the service cancel it.
        assertNull(manager.getNotification(AppNotificationService.notificationId));
        // The verdict is reported after a delay; advancing one second lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.notification_service_ok), ShadowToast.getTextOfLatestToast());

        // The second check gets no delivery, so after the same second the result is fail.
        check();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.notification_service_fail), ShadowToast.getTextOfLatestToast());
    }
}
