package evmero.amazfitmaster.appnotif;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.app_notification.AppNotificationEditActivity;
import unnamed.AlarmNotificationMessage;
import unnamed.AppNotificationConfig;
import unnamed.AppNotificationDb;

/** Test support: rules made the way the chooser makes them, and notifications as the system posts them. */
class Rules {
    /** Opens the edit screen for a new package, as AppChooseActivity does; returns the row it stored. */
    static AppNotificationConfig add(String packageName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppNotificationEditActivity.class)
                .putExtra("new_package", packageName);
        return Robolectric.buildActivity(AppNotificationEditActivity.class, intent).setup().get().notificationInfo;
    }

    /** Installs an app with a launcher entry, so the app lists and rows show its label. */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        pm.addResolveInfoForIntent(launch, resolve);
    }

    /** Grants or withdraws notification-listener access, as the system settings screen does. */
    static void listenerAccess(boolean granted) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", granted ? "evmero.amazfitmaster/evmero.amazfitmaster.app_notification.AppNotificationService" : "");
    }

    /** Stores changed fields of a rule, as the edit screen's auto-save does. */
    static void save(AppNotificationConfig rule) {
        AppNotificationDb.updateRow(rule);
    }

    static Notification notification(String title, String text) {
        return new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "default")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text).build();
    }

    static StatusBarNotification posted(String packageName, int id, Notification notification) {
        return new StatusBarNotification(packageName, packageName, id, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** The queued message with this id, or null. */
    static AlarmNotificationMessage queued(int id) {
        for (AlarmNotificationMessage m : new ArrayList<>(MainService.cacheHelper.pending)) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
}
