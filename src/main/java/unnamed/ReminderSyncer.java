package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

/**
 * Writes reminders to their band slot (MainService.reminderManager). A reminder that is off is
 * cleared from its slot; errorOfWrite keeps whether the last write failed.
 */
public class ReminderSyncer {
    /** The day bits of DaysOfWeekRemindersPreference, Monday (0x20) to Sunday (0x800). */
    public static int everyDayFlags = 0xFE0;

    /**
     * Sends one reminder and blocks until the band answers.
     */
    public static boolean writeReminder(ReminderInfo reminder) {
        if (reminder.enabled != 1)
            return sendReminder((byte) reminder.reminderId);
        if (MainService.deviceManager == null || !MainService.deviceManager.isConnected())
            return false;

        PacketBuilder packet = new PacketBuilder();
        packet.setSubcategory(reminder.reminderId);
        if (reminder.repeatMode == 1)
            packet.addFlags((short) everyDayFlags);
        else if (reminder.repeatMode == 4)
            packet.addFlags((short) reminder.repeatDays);

        Calendar start = Calendar.getInstance();
        start.set(reminder.year, reminder.month - 1, reminder.day, reminder.hour, reminder.minute, 0);
        packet.setStartTime(start);
        packet.setMessage(reminder.title, "");
        return MainService.deviceManager.amazfitUtil.writeReminder(packet);
    }

    /**
     * Clears band reminder slot index.
     */
    public static boolean sendReminder(byte index) {
        if (MainService.deviceManager == null || !MainService.deviceManager.isConnected())
            return false;

        PacketBuilder packet = new PacketBuilder();
        packet.setSubcategory(index);
        packet.setCompact(true);
        return MainService.deviceManager.amazfitUtil.writeReminder(packet);
    }

    /**
     * Stores a created or edited reminder and writes it to the band on a worker thread.
     */
    public static void syncReminder(final ReminderInfo reminder, final boolean showResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean written = writeReminder(reminder);
                reminder.errorOfWrite = written ? 0 : 1;
                ReminderDatabase.updateRow(reminder);
                if (showResult)
                    showResult(written);
                refreshList(null);
            }
        }).start();
    }

    /**
     * Clears the reminder's band slot on a worker thread. onDone runs on the main thread, and only
     * when the band took it.
     */
    public static void removeReminder(final ReminderInfo reminder, final boolean showResult, final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean written = sendReminder((byte) reminder.reminderId);
                if (showResult)
                    showResult(written);
                refreshList(written ? onDone : null);
            }
        }).start();
    }

    /**
     * Writes every stored reminder again and returns true when all were taken.
     */
    public static boolean rewriteAllReminders() {
        ArrayList<ReminderInfo> reminders = ReminderDatabase.getList();
        if (reminders == null)
            return false;

        boolean result = true;
        for (int i = 0; i < reminders.size(); i++) {
            ReminderInfo reminder = reminders.get(i);
            boolean written = writeReminder(reminder);
            reminder.errorOfWrite = written ? 0 : 1;
            ReminderDatabase.updateRow(reminder);
            if (!written)
                result = false;
        }
        refreshList(null);
        return result;
    }

    public static void showResult(boolean written) {
        AppUtils.showToast(MainService.context, MainService.context.getString(written ? R.string.done : R.string.reminder_error_of_write), Toast.LENGTH_SHORT);
    }

    public static void refreshList(final Runnable onDone) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onDone != null)
                    onDone.run();
                ReminderScheduler.refreshAlarms();
            }
        });
    }
}
