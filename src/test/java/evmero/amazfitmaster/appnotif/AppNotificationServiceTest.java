/*
 * Robolectric tests of the notification listener service. Each posted StatusBarNotification is
 * matched against the stored rules, and a match is queued as an AlarmNotificationMessage. Each
 * examined notification is logged in NotificationDebugActivity.notifications with a status that
 * gives the reason it was dropped. setUp starts the app service, clears that debug list, installs
 * a chat app and creates the service; post() feeds a notification built through Rules and returns
 * the newest debug entry. The tests cover queuing and removal, forwarding to the music control,
 * filters, categories, notification flags, the repeat window, the all_apps fallback rule, band
 * version and enabled checks, and title and text sources.
 */
package evmero.amazfitmaster.appnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.app_notification.AppNotificationService;
import evmero.amazfitmaster.notification.NotificationDebugActivity;
import unnamed.AlarmNotificationMessage;
import unnamed.AppNotificationConfig;
import unnamed.NotificationInfo;
import unnamed.NotificationProcessor;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationServiceTest {
    /**
     * Package of the example app installed with the label Chat.
     */
    static final String CHAT = "com.example.chat";
    AppNotificationService service;
    Context context;

    @Before
    public void setUp() {
        TestApp.startService();
        // Reset so that each test sees only its own debug entries.
        NotificationDebugActivity.notifications = null;
        context = RuntimeEnvironment.getApplication();
        Rules.install(CHAT, "Chat");
        service = Robolectric.buildService(AppNotificationService.class).create().get();
    }

    /** Posts the notification; returns the newest debug entry (its own unless it was dropped). */
    NotificationInfo post(String packageName, int id, Notification notification) {
        service.onNotificationPosted(Rules.posted(packageName, id, notification));
        // Index 0 is taken as the newest entry; an empty list gives null.
        return NotificationDebugActivity.notifications.isEmpty() ? null : NotificationDebugActivity.notifications.get(0);
    }

    NotificationCompat.Builder builder(String title, String text) {
        return new NotificationCompat.Builder(context, "default").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(text);
    }

    /**
     * The status expected for a dropped notification: the ignore text, a space, then the reason
     * text in double quotes, for instance the category string for R.string.category.
     */
    String ignored(int reason) {
        return context.getString(R.string.ignore) + " \"" + context.getString(reason) + "\"";
    }

    /** A rule for the package without the repeat window, so several posts in a row can pass. */
    AppNotificationConfig rule(String packageName) {
        // The rule was already stored by add, so the changed window is saved again.
        AppNotificationConfig rule = Rules.add(packageName);
        rule.repeatIgnoreSeconds = 0;
        Rules.save(rule);
        return rule;
    }

    @Test
    public void matchingNotificationIsQueuedWithTheRule() {
        AppNotificationConfig rule = Rules.add(CHAT);
        post(CHAT, 7, Rules.notification("Anna", "See you at six"));
        post("com.example.other", 8, Rules.notification("Bob", "Hi"));

        // The message is looked up by notification id; it carries the rule's type and template,
        // and userTitle holds the app label.
        AlarmNotificationMessage msg = Rules.queued(7);
        assertNotNull(msg);
        assertEquals("Anna", msg.title);
        assertEquals("See you at six", msg.text);
        assertEquals("Chat", msg.userTitle);
        assertEquals(rule.type, msg.alertType);
        assertEquals(rule.template, msg.template);
        assertEquals(CHAT, msg.sender);
        assertEquals("Anna", msg.info.header);
        // The other package has no rule, so nothing is queued for id 8.
        assertNull(Rules.queued(8));
        assertEquals(msg.info, NotificationDebugActivity.notifications.get(0));
        // Only the matched notification is counted.
        assertEquals(1, MainService.database.notificationCount);
    }

    @Test
    public void removedNotificationLeavesTheQueue() {
        Rules.add(CHAT);
        StatusBarNotification sbn = Rules.posted(CHAT, 7, Rules.notification("Anna", "Hi"));
        service.onNotificationPosted(sbn);
        assertNotNull(Rules.queued(7));
        // Removing the posted notification takes its message back out of the queue.
        service.onNotificationRemoved(sbn);
        assertNull(Rules.queued(7));
    }

    @Test
    public void notificationsAlsoReachTheMusicControl() {
        // A media-button receiver is registered for a player package and music is marked as
        // playing; a notification from that package then sets the notifier's playerPackage even
        // though no rule exists for it.
        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage("com.example.player");
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.example.player";
        receiver.activityInfo.name = "com.example.player.MediaButtonReceiver";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(mediaButton, receiver);
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        post("com.example.player", 3, Rules.notification("Song", "Artist"));
        assertEquals("com.example.player", MainService.notifier.playerPackage);
    }

    @Test
    public void filtersKeepOrDropByTitleAndText() {
        AppNotificationConfig rule = rule(CHAT);
        // The header include list is matched without regard to case, so "Anna" passes "anna" and
        // "Carl" fails; the content exclude "spam" catches "Cheap SPAM offer".
        rule.filterHeaderInclude = "anna,bob";
        rule.filterContentExclude = "spam";
        Rules.save(rule);

        post(CHAT, 1, Rules.notification("Anna", "Lunch?"));
        NotificationInfo otherSender = post(CHAT, 2, Rules.notification("Carl", "Lunch?"));
        NotificationInfo spam = post(CHAT, 3, Rules.notification("Bob", "Cheap SPAM offer"));
        assertNotNull(Rules.queued(1));
        assertNull(Rules.queued(2));
        assertEquals(ignored(R.string.filter_header_include), otherSender.status);
        assertEquals(3, otherSender.state);
        assertNull(Rules.queued(3));
        assertEquals(ignored(R.string.filter_content_exclude), spam.status);
    }

    @Test
    public void categoryTellsCallsFromMessages() {
        AppNotificationConfig rule = rule(CHAT);
        // With category 0 an ordinary message is dropped and a CATEGORY_CALL notification passes;
        // with category 1 it is the other way round.
        rule.category = 0;
        Rules.save(rule);
        NotificationInfo message = post(CHAT, 1, Rules.notification("Anna", "Hi"));
        post(CHAT, 2, builder("Anna", "Incoming call").setCategory(Notification.CATEGORY_CALL).build());
        assertEquals(ignored(R.string.category), message.status);
        assertNotNull(Rules.queued(2));

        rule.category = 1;
        Rules.save(rule);
        NotificationInfo call = post(CHAT, 3, builder("Anna", "Incoming call").setCategory(Notification.CATEGORY_CALL).build());
        post(CHAT, 4, Rules.notification("Anna", "Hi"));
        assertEquals(ignored(R.string.category), call.status);
        assertNotNull(Rules.queued(4));
    }

    @Test
    public void flagRulesDropSummariesAlertOnceAndNonClearable() {
        AppNotificationConfig rule = rule(CHAT);
        // Each flag setting drops its own case: the group summary, the only-alert-once update and
        // the ongoing notification. The plain group member with id 4 still passes.
        rule.groupSummary = AppNotificationService.groupSummaryIgnore;
        rule.onlyAlertOnce = AppNotificationService.alertOnceOnly;
        rule.ignoreNonClearable = 1;
        Rules.save(rule);

        NotificationInfo summary = post(CHAT, 1, builder("Anna", "2 messages").setGroup("g").setGroupSummary(true).build());
        NotificationInfo update = post(CHAT, 2, builder("Anna", "Hi").setOnlyAlertOnce(true).build());
        NotificationInfo ongoing = post(CHAT, 3, builder("Sync", "Running").setOngoing(true).build());
        post(CHAT, 4, builder("Anna", "Hi").setGroup("g").build());
        assertEquals(ignored(R.string.group_summary), summary.status);
        assertEquals(ignored(R.string.only_alert_once), update.status);
        assertEquals(ignored(R.string.ignore_non_clearable), ongoing.status);
        assertNotNull(Rules.queued(4));

        // groupSummaryOnly turns the group rule round, so a notification that is not a summary is
        // dropped; with screenOn 0 the summary is then dropped for the screen-on reason.
        rule.groupSummary = AppNotificationService.groupSummaryOnly;
        rule.screenOn = 0;
        Rules.save(rule);
        NotificationInfo single = post(CHAT, 5, Rules.notification("Anna", "Hi"));
        NotificationInfo screenOn = post(CHAT, 6, builder("Anna", "2 messages").setGroup("g").setGroupSummary(true).build());
        assertEquals(ignored(R.string.group_summary), single.status);
        assertEquals(ignored(R.string.notification_screen_on), screenOn.status);
        assertNull(Rules.queued(6));
    }

    @Test
    public void repeatWindowDropsRepeatsOfTheSameRule() {
        AppNotificationConfig rule = Rules.add(CHAT);
        // With a 10-second window, moving the last stamp back 5 s keeps the second post inside it.
        // Moving it back 6 s more puts 11 s between the posts, so the third one passes.
        rule.repeatIgnoreSeconds = 10;
        Rules.save(rule);
        post(CHAT, 1, Rules.notification("Anna", "Hi"));
        service.repeatRecords.get(0).lastTime -= 5; // the window's last stamp, in seconds
        NotificationInfo repeat = post(CHAT, 2, Rules.notification("Anna", "Hi again"));
        service.repeatRecords.get(0).lastTime -= 6;
        post(CHAT, 3, Rules.notification("Anna", "Still there?"));
        assertNotNull(Rules.queued(1));
        assertNull(Rules.queued(2));
        assertTrue(repeat.status, repeat.status.contains(context.getString(R.string.notification_ignore_time)));
        assertEquals(3, repeat.state);
        assertNotNull(Rules.queued(3));
    }

    @Test
    public void allAppsRuleTakesWhatNoAppRuleTakes() {
        // The all_apps rule gets iconAlert, so its matches can be told apart from the chat rule's.
        AppNotificationConfig all = rule("all_apps");
        all.type = NotificationProcessor.iconAlert;
        Rules.save(all);
        AppNotificationConfig chat = rule(CHAT);
        chat.filterHeaderExclude = "bot";
        Rules.save(chat);

        // "Anna" passes the chat rule; "Newsbot" contains the header exclude "bot" and falls
        // through to all_apps, as does the package that has no rule.
        post(CHAT, 1, Rules.notification("Anna", "Hi"));
        post(CHAT, 2, Rules.notification("Newsbot", "Headlines"));
        post("com.example.other", 3, Rules.notification("Bob", "Hi"));
        assertEquals(chat.type, Rules.queued(1).alertType);
        assertEquals(NotificationProcessor.iconAlert, Rules.queued(2).alertType);
        assertEquals(NotificationProcessor.iconAlert, Rules.queued(3).alertType);
    }

    @Test
    public void rulesOfAnotherBandOrDisabledAreSkipped() {
        AppNotificationConfig rule = rule(CHAT);
        // A rule for another band version is skipped before anything is logged, so the debug list
        // stays empty. A disabled rule queues nothing. With notifications switched off in the
        // settings, the post is logged with the notifications_disabled reason.
        rule.mibandVersion = MainService.settings.mibandVersion + 1;
        Rules.save(rule);
        post(CHAT, 1, Rules.notification("Anna", "Hi"));
        assertNull(Rules.queued(1));
        assertTrue(NotificationDebugActivity.notifications.isEmpty());

        rule.mibandVersion = MainService.settings.mibandVersion;
        rule.enabled = 0;
        Rules.save(rule);
        post(CHAT, 2, Rules.notification("Anna", "Hi"));
        assertNull(Rules.queued(2));

        rule.enabled = 1;
        Rules.save(rule);
        MainService.settings.notificationEnabled = 0;
        NotificationInfo off = post(CHAT, 3, Rules.notification("Anna", "Hi"));
        assertEquals(ignored(R.string.notifications_disabled), off.status);
        assertNull(Rules.queued(3));
    }

    @Test
    public void everyRowIsExaminedWhilePro() {
        // Two rules for other packages are stored first, and the chat rule after them must still
        // be reached and queued.
        rule("com.example.one");
        rule("com.example.two");
        rule(CHAT);
        post(CHAT, 1, Rules.notification("Anna", "Hi"));
        assertNotNull(Rules.queued(1));
    }

    @Test
    public void titleAndTextComeFromTheChosenSources() {
        AppNotificationConfig rule = rule(CHAT);
        // The title is taken from the sub text ("Family") and the text from the last inbox line.
        // showAppName puts the app label and a colon in front, giving "Chat: Bob: dinner?", while
        // the debug entry keeps the content without that prefix.
        rule.titleSource = AppNotificationService.typeSubText;
        rule.contentSource = AppNotificationService.typeLastLine;
        rule.showAppName = 1;
        Rules.save(rule);
        post(CHAT, 1, builder("2 new", "Anna, Bob").setSubText("Family")
                .setStyle(new NotificationCompat.InboxStyle().addLine("Anna: hi").addLine("Bob: dinner?")).build());
        AlarmNotificationMessage msg = Rules.queued(1);
        assertEquals("Family", msg.title);
        assertEquals("Chat: Bob: dinner?", msg.text);
        assertEquals("Bob: dinner?", msg.info.content);

        // With default sources, the com.whatsapp post comes out with the last inbox line as its
        // title and the content text as its text.
        rule("com.whatsapp");
        post("com.whatsapp", 2, builder("2 new", "Anna, Bob")
                .setStyle(new NotificationCompat.InboxStyle().addLine("Anna: hi").addLine("Bob: dinner?")).build());
        assertEquals("Bob: dinner?", Rules.queued(2).title);
        assertEquals("Anna, Bob", Rules.queued(2).text);
    }
}
