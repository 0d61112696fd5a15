/*
 * Static helpers with no instances. Logging goes through log, logInfo, logWarning and logError,
 * which write to logcat under TAG and then call appendToLogFile. That method reads
 * MainService.settings on every call, so file logging starts and stops with the setting. The UUID
 * patterns and watchDogDelay are shared static state set from outside: toUuid and toVendorUuid
 * need the patterns first, isReady tells whether they are present, and reset clears them. Many
 * methods only delegate to another, so a change of behaviour belongs in the method they call.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's shared helpers: logging (tag "MBM", copied to a file while the log_file setting is
 * on), toasts, preference readers, time and unit formatting, byte helpers, alarms, wake locks,
 * apps and contacts. Also called AlarmFormatter and Utils in older code.
 */
public class AppUtils {
    /**
     * Log tag for every logcat call in this class; the file copy carries a level letter instead of
     * the tag.
     */
    public static final String TAG = "MBM";

    /** UUID patterns filled by CommandHelper.loadConfig; a 16-bit id is formatted into them. */
    public static String uuidFormat;
    /**
     * Read only by toVendorUuid; isReady needs both this and uuidFormat to be non-null.
     */
    public static String vendorUuidFormat;

    /** Period of the sensor watchdog, in ms. */
    public static int watchDogDelay;

    // ---------------------------------------------------------------- logging

    public static void log(String message) {
        // Logs at debug level to logcat, then writes the same text to the file with level D.
        Log.d(TAG, message);
        appendToLogFile("D", message);
    }

    public static void logDebug(String message) {
        // logDebug, logMessage and writeLog are aliases of log, with the same level and file copy.
        log(message);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void writeLog(String message) {
        log(message);
    }

    public static void logInfo(String message) {
        // Logs at info level with file letter I; logWarning and logError take the same two steps
        // with W and E.
        Log.i(TAG, message);
        appendToLogFile("I", message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
        appendToLogFile("W", message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
        appendToLogFile("E", message);
    }

    public static void reportError(String message) {
        // Only logs at error level; nothing is shown to the user.
        logError(message);
    }

    /** Logs every key and value of a row about to be written, after the caller's label. */
    public static void logContentValues(ContentValues values, String label) {
        // The label must not be null, because a StringBuilder cannot start from a null String.
        // E.g. label "insert" with id=3 gives "insert id=3"; keys come in the map's own order.
        StringBuilder sb = new StringBuilder(label);
        if (values != null) {
            for (String key : values.keySet()) {
                sb.append(' ').append(key).append('=').append(values.get(key));
            }
        }
        // Goes to logcat only, not to the log file, unlike log.
        Log.d(TAG, sb.toString());
    }

    public static void logValues(ContentValues values, String label) {
        logContentValues(values, label);
    }

    public static void validateValues(ContentValues values, String label) {
        // Only logs, like logContentValues; no value is checked or rejected.
        logContentValues(values, label);
    }

    /** Appends a line to amazfitmaster/log.txt on external storage while settings.logFile is 1. */
    public static synchronized void appendToLogFile(String level, String message) {
        // Before MainService.settings exists, and while logFile is not 1, lines go to logcat only.
        if (MainService.settings == null || MainService.settings.logFile != 1) {
            return;
        }
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "amazfitmaster");
            // mkdirs returns false when the folder already exists, so its result is not checked.
            dir.mkdirs();
            // Append mode keeps earlier lines. The file is opened and closed for each line, and
            // synchronized on the class keeps lines from different threads apart.
            FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
            try {
                // The time is cut to whole seconds for formatTimestamp, giving lines made of
                // yyyy-MM-dd HH:mm:ss, the level letter and the message.
                writer.write(formatTimestamp((int) (System.currentTimeMillis() / 1000L)) + " " + level + " " + message + "\n");
            } finally {
                // Closed in finally, so a failed write does not leave the file open.
                writer.close();
            }
        } catch (Exception e) {
            // Errors go straight to Log.e rather than to logError, which would call back into this
            // method.
            Log.e(TAG, "AppUtils.appendToLogFile " + e.getMessage());
        }
    }

    /** Package, version name and code of the app, and the device id. */
    public static String getContextInfo(Context context) {
        // A null context gives an empty string instead of an exception.
        if (context == null) {
            return "";
        }
        String info = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info += " " + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            logError("AppUtils.getContextInfo " + e.getMessage());
        }
        return info + " " + getDeviceId(context);
    }

    // ---------------------------------------------------------------- toasts

    /** Shows the toast on the main thread, so it may be called from any thread. */
    public static void showToast(final Context context, final CharSequence text, final int duration) {
        if (context == null) {
            return;
        }
        // Posting to the main looper also defers the toast when the caller is already on the main
        // thread; it shows after the current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        // The string is resolved on the caller's thread before posting; a null context shows
        // nothing.
        showToast(context, context.getString(resId), duration);
    }

    /**
     * showToastText, showToastRes, showToastResource and showResToast are aliases; showMessage
     * fixes the short duration.
     */
    public static void showToastText(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void showToastRes(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    public static void showToastResource(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    public static void showResToast(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(Context context, String text) {
        // The text is logged first, so it reaches the log file even if the toast never shows.
        logError(text);
        showToast(context, text, Toast.LENGTH_LONG);
    }

    // ---------------------------------------------------------------- preferences
    // Edit-text, list, icon, days and time preferences persist their values as text; check boxes
    // and switches as booleans; the duration picker as a long. Booleans are returned as 0 or 1.

    public static int getIntPreference(SharedPreferences prefs, String key, int defaultValue) {
        // The default goes in as text, so a missing key parses back to it; e.g. " 15 " gives 15
        // and "abc" gives the default. The key must hold a String, because getString throws
        // ClassCastException on a boolean or a long.
        String value = prefs.getString(key, String.valueOf(defaultValue));
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * getIntPref, getInt, readInt and getListValue are aliases of getIntPreference.
     */
    public static int getIntPref(SharedPreferences prefs, String key, int defaultValue) {
        return getIntPreference(prefs, key, defaultValue);
    }

    public static int getInt(SharedPreferences prefs, String key, int defaultValue) {
        return getIntPreference(prefs, key, defaultValue);
    }

    public static int readInt(SharedPreferences prefs, String key, int defaultValue) {
        return getIntPreference(prefs, key, defaultValue);
    }

    public static int getListValue(SharedPreferences prefs, String key, int defaultValue) {
        return getIntPreference(prefs, key, defaultValue);
    }

    public static long getLongPreference(SharedPreferences prefs, String key, long defaultValue) {
        // Unlike the text readers, this value is stored and read as a long.
        return prefs.getLong(key, defaultValue);
    }

    public static float getFloatPreference(SharedPreferences prefs, String key, float defaultValue) {
        String value = prefs.getString(key, String.valueOf(defaultValue));
        try {
            // A comma is accepted as the decimal mark, e.g. "72,5" gives 72.5; a missing key falls
            // back to the default's own text, such as "70.0".
            return Float.parseFloat(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float getFloatPref(SharedPreferences prefs, String key, float defaultValue) {
        return getFloatPreference(prefs, key, defaultValue);
    }

    public static int getBooleanAsInt(SharedPreferences prefs, String key, int defaultValue) {
        // Any non-zero default counts as true; e.g. default 5 on a missing key gives 1. The key
        // must hold a boolean.
        return prefs.getBoolean(key, defaultValue != 0) ? 1 : 0;
    }

    /**
     * getBoolAsInt and the other getBool..., getBoolean..., getCheckBoxValue, getFlagPref,
     * readBoolean and readFlag methods below are all aliases of getBooleanAsInt.
     */
    public static int getBoolAsInt(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int getBooleanPrefAsInt(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int getBooleanPreferenceAsInt(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int getBooleanPreference(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int getBoolean(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int getBoolPref(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int getCheckBoxValue(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int getFlagPref(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int readBoolean(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    public static int readFlag(SharedPreferences prefs, String key, int defaultValue) {
        return getBooleanAsInt(prefs, key, defaultValue);
    }

    /** Material (fragment) time picker before Lollipop, where the platform picker is not material. */
    public static boolean useMaterialPicker() {
        return Build.VERSION.SDK_INT < 21;
    }

    // ---------------------------------------------------------------- time

    /** "HH:mm", the form TimePreference persists and parseHour/parseMinute read back. */
    public static String formatTime(int hour, int minute) {
        // Locale.US keeps ASCII digits on any device; e.g. 7 and 5 give "07:05".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** Time of day of a timestamp in seconds. */
    public static String formatTime(int timestamp) {
        // Multiplying by 1000L widens to long first; in int, the ms of any present-day timestamp
        // would overflow.
        return format("HH:mm", timestamp * 1000L);
    }

    /** The time the given number of minutes before hour:minute, wrapping over midnight. */
    public static String formatTimeBefore(int hour, int minute, int minutesBefore) {
        // Java's % keeps the sign, so 1440 is added before the second %. E.g. 00:10 minus 30 gives
        // -20, then 1420, which is 23:40.
        int time = ((hour * 60 + minute - minutesBefore) % 1440 + 1440) % 1440;
        return formatTime(time / 60, time % 60);
    }

    /**
     * Alias of formatTimeBefore; the range is the number of minutes before the time.
     */
    public static String formatRange(int hour, int minute, int range) {
        return formatTimeBefore(hour, minute, range);
    }

    public static String formatDuration(int hours, int minutes) {
        // Hours are neither padded nor limited: 1 and 5 give "1:05", and 30 and 0 give "30:00".
        return String.format(Locale.US, "%d:%02d", hours, minutes);
    }

    /** Date of a timestamp in seconds. */
    public static String formatDate(int timestamp) {
        // These formatters use the device locale and the default time zone, like every caller of
        // format.
        return format("dd.MM.yyyy", timestamp * 1000L);
    }

    public static String formatDateTime(int timestamp) {
        return format("dd.MM.yyyy HH:mm", timestamp * 1000L);
    }

    public static String formatDateRange(int from, int to) {
        return formatDate(from) + " - " + formatDate(to);
    }

    /** Full date and time of a timestamp in seconds. */
    public static String formatTimestamp(int timestamp) {
        return format("yyyy-MM-dd HH:mm:ss", timestamp * 1000L);
    }

    public static String timeToString(int timestamp) {
        return formatTimestamp(timestamp);
    }

    /** Date and time of a time in milliseconds. */
    public static String formatFullTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** Time of day of a time in milliseconds. */
    public static String formatShortTime(long millis) {
        return format("HH:mm:ss", millis);
    }

    public static String format(String pattern, long millis) {
        // A new SimpleDateFormat on every call, because a shared instance is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Short stand-alone name of a month (an axis label), 0 = January. */
    public static String getMonthName(Context context, int month) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month. Otherwise the lenient calendar would turn a current day
        // of 31 with month February into early March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        // LLL is the stand-alone short month form, which some languages spell differently from the
        // form used inside a date.
        return new SimpleDateFormat("LLL", Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatMonthName(Context context, int month) {
        return getMonthName(context, month);
    }

    /**
     * Short weekday names of a mask with Monday in bit 0 through Sunday in bit 6; all seven give
     * "every day".
     */
    public static String getDaysOfWeekSummary(Context context, byte days) {
        // Only bits 0 to 6 count; bit 7 does not prevent the every-day text.
        if ((days & 0x7F) == 0x7F) {
            return context.getString(R.string.every_day);
        }
        // getShortWeekdays is indexed by Calendar constants, Sunday 1 to Saturday 7, so order maps
        // bit i (Monday first) to that index.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // E.g. days 5 (bits 0 and 2) gives Monday and Wednesday joined by a comma; 0 gives an
            // empty string.
            if ((days & (1 << i)) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(names[order[i]]);
            }
        }
        return sb.toString();
    }

    public static String formatDays(Context context, byte days) {
        return getDaysOfWeekSummary(context, days);
    }

    /** Reminder masks keep Monday..Sunday in bits 5 to 11. */
    public static String getReminderDaysSummary(Context context, int days) {
        // E.g. 0x20 shifts to 1, which is Monday alone; bits below 5 are dropped.
        return getDaysOfWeekSummary(context, (byte) ((days >> 5) & 0x7F));
    }

    /** Hour of an "H:m" text. */
    public static int parseHour(String time) {
        // E.g. "7:05" gives 7 here and 5 from parseMinute. A non-number part throws
        // NumberFormatException, and parseMinute also throws when there is no colon.
        return Integer.parseInt(time.split(":")[0].trim());
    }

    /** Minute of an "H:m" text. */
    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1].trim());
    }

    /**
     * parseHours and parseMinutes are aliases of parseHour and parseMinute.
     */
    public static int parseHours(String time) {
        return parseHour(time);
    }

    public static int parseMinutes(String time) {
        return parseMinute(time);
    }

    /** Whether hour:minute lies in start..end (both included); the range may pass midnight. */
    public static boolean inTimeRange(int hour, int minute, int startHour, int startMinute, int endHour, int endMinute) {
        int now = hour * 60 + minute;
        int start = startHour * 60 + startMinute;
        int end = endHour * 60 + endMinute;
        // E.g. 22:00 to 06:00 gives start 1320, above end 360, so 23:30 (1410) is inside and 12:00
        // (720) is not. Equal start and end cover just that one minute.
        if (start <= end) {
            return now >= start && now <= end;
        }
        return now >= start || now <= end;
    }

    /** Time zone of an offset in quarter hours, as the device sends it. */
    public static TimeZone toTimeZone(int quarters) {
        // A quarter is 900000 ms; e.g. 12 gives +3 h named GMT+03:00, and -14 gives -3:30 named
        // GMT-03:30.
        int offset = quarters * 15 * 60 * 1000;
        return new SimpleTimeZone(offset, "GMT" + (offset < 0 ? "-" : "+") + formatTime(Math.abs(quarters) / 4, Math.abs(quarters) % 4 * 15));
    }

    public static TimeZone fromTimeZoneQuarters(int quarters) {
        return toTimeZone(quarters);
    }

    /** Offset in ms to quarter hours. */
    public static int toTimeZoneQuarters(int offsetMillis) {
        // Integer division truncates toward zero: +5:30 (19800000 ms) gives 22, and an offset that
        // is not a multiple of 15 minutes loses the remainder.
        return offsetMillis / (15 * 60 * 1000);
    }

    /** City part of the system time zone id, e.g. "Europe/Moscow" gives "Moscow". */
    public static String getSystemCity() {
        String id = TimeZone.getDefault().getID();
        // An id without a slash is kept whole, since lastIndexOf gives -1; underscores become
        // spaces, e.g. New_York gives New York.
        return id.substring(id.lastIndexOf('/') + 1).replace('_', ' ');
    }

    // ---------------------------------------------------------------- units

    /** Distance in meters from steps and the body height in cm (step length 0.415 of height). */
    public static int stepsToMeters(int steps, int heightCm) {
        // E.g. 10000 steps at 175 cm: 10000 * 175 * 0.415 / 100 = 7262.5, rounded to 7263 m.
        return Math.round(steps * heightCm * 0.415f / 100.0f);
    }

    public static int calculateDistance(int steps, int heightCm) {
        return stepsToMeters(steps, heightCm);
    }

    /** Calories burnt by walking the steps at the weight in kg. */
    public static int stepsToCalories(int steps, float weightKg) {
        // E.g. 10000 steps at 70 kg: 10000 * 70 * 0.0005 = 350.
        return Math.round(steps * weightKg * 0.0005f);
    }

    public static int calculateCalories(int steps, float weightKg) {
        return stepsToCalories(steps, weightKg);
    }

    public static float metersToMiles(int meters) {
        // 1609.344 m is the international mile; e.g. 5000 m gives about 3.11.
        return meters / 1609.344f;
    }

    public static float toMiles(int meters) {
        return metersToMiles(meters);
    }

    public static float kgToLbs(float kg) {
        // E.g. 70 kg gives about 154.3 lbs; lbsToKg divides by the same factor, so the two invert
        // each other up to float rounding.
        return kg * 2.20462f;
    }

    public static float toPounds(float kg) {
        return kgToLbs(kg);
    }

    public static float convertWeight(float kg) {
        return kgToLbs(kg);
    }

    public static float lbsToKg(float lbs) {
        return lbs / 2.20462f;
    }

    public static float toKilograms(float lbs) {
        return lbsToKg(lbs);
    }

    public static String formatNumber(int number) {
        // Grouped in the default locale, e.g. 12345 as 12,345 in US English.
        return NumberFormat.getIntegerInstance().format(number);
    }

    public static String formatSteps(int steps) {
        return formatNumber(steps);
    }

    /** Today's distance for the status line, in km/m or in miles as distanceUnit says. */
    public static String getExtraStatusText() {
        // Needs deviceManager and settings to exist. distanceUnit 0 means metric, and any other
        // value means miles.
        int meters = stepsToMeters(MainService.deviceManager.steps, MainService.settings.userInfoHeight);
        if (MainService.settings.distanceUnit == 0) {
            // Below 1000 m, whole meters are shown; e.g. 999 gives "999 m" and 1500 gives "1.5
            // km", with Locale.US keeping the dot.
            if (meters >= 1000) {
                return String.format(Locale.US, "%.1f", meters / 1000.0f) + " " + MainService.context.getString(R.string.unit_km);
            }
            return meters + " " + MainService.context.getString(R.string.unit_m);
        }
        return String.format(Locale.US, "%.2f", metersToMiles(meters)) + " " + MainService.context.getString(R.string.unit_mi);
    }

    // ---------------------------------------------------------------- text

    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        // NFC joins a base letter and a following combining mark into one character, and then the
        // edges are trimmed; null becomes an empty string.
        return Normalizer.normalize(text, Normalizer.Form.NFC).trim();
    }

    /** Capitalises the first letter, e.g. a weather condition text. */
    public static String formatText(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // E.g. "cloudy" gives "Cloudy"; the rest of the text keeps its case.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Index i of this text maps to LATIN[i], so both must keep the same order and length (37). The
     * hard and soft signs map to empty strings and vanish.
     */
    public static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяіїєґ";
    public static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
            "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya", "i", "yi", "ye", "g"};

    /** Cyrillic letters to Latin ones; other characters are kept. */
    public static String transliterate(String text) {
        // text must not be null.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The lookup uses the lower-case letter; an upper-case source raises only the first
            // Latin letter, e.g. "Жук" gives "Zhuk" and "Щ" gives "Shch".
            int index = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (index < 0) {
                sb.append(c);
            } else if (Character.isUpperCase(c) && LATIN[index].length() > 0) {
                sb.append(Character.toUpperCase(LATIN[index].charAt(0))).append(LATIN[index].substring(1));
            } else {
                sb.append(LATIN[index]);
            }
        }
        return sb.toString();
    }

    /** A filter is a comma-separated list of words; this trims them and drops empty ones. */
    public static String normalizeFilter(String filter) {
        if (filter == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // E.g. " sale , ,promo" gives "sale,promo"; null gives an empty filter.
        for (String word : filter.split(",")) {
            word = word.trim();
            if (!word.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(word);
            }
        }
        return sb.toString();
    }

    /** Whether the text contains any word of the filter, ignoring case. */
    public static boolean matchesFilter(String text, String filter) {
        if (text == null || filter == null) {
            return false;
        }
        String lower = text.toLowerCase();
        // Empty words are skipped, so an empty filter or one made only of commas matches nothing;
        // e.g. "sale,promo" matches "Big SALE today".
        for (String word : filter.split(",")) {
            word = word.trim().toLowerCase();
            if (!word.isEmpty() && lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedDeviceName(String name) {
        // Case-insensitive substring test; a null name throws.
        return name.toLowerCase().contains("amazfit");
    }

    public static boolean isWeightDeviceName(String name) {
        String upper = name.toUpperCase();
        // SCALE may appear anywhere, while MIBCS and MIBFS must start the upper-cased name.
        return upper.contains("SCALE") || upper.startsWith("MIBCS") || upper.startsWith("MIBFS");
    }

    // ---------------------------------------------------------------- bytes

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            // Returns the text "null" for logs. Each byte becomes two lower-case digits with no
            // separator, e.g. {1, -86} gives 01aa.
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** Bytes as spaced hex, for logs. */
    public static String formatBytes(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // b & 0xFF reads the byte as 0..255, e.g. -86 as AA; the output is upper-case and
            // spaced, like 01 AA.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Bytes of a hex text, or null when it is not hex of even length. */
    public static byte[] hexToBytes(String hex) {
        // An odd length gives null before any parsing; an empty text gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts both cases and gives -1 for a non-hex character, which makes
            // the whole result null; e.g. "0aFF" gives 0x0A, 0xFF.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /** The pairing key as bytes, or null when there is none. */
    public static byte[] getKeyBytes(String key) {
        // Uses the platform default charset; AES needs the result to be 16, 24 or 32 bytes long.
        return key == null ? null : key.getBytes();
    }

    /** AES/ECB without padding, as the device's auth expects; null on failure. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            // NoPadding needs data whose length is a multiple of 16 bytes; otherwise doFinal
            // throws and null is returned. ECB encrypts each 16-byte block on its own.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            logError("AppUtils.encrypt " + e.getMessage());
            return null;
        }
    }

    /** Little-endian bytes of an int. */
    public static byte[] intToBytes(int value) {
        // E.g. 0x12345678 gives 78 56 34 12; shortToBytes does the same with two bytes.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Little-endian bytes of a short. */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** CRC-16/CCITT (polynomial 0x1021) continued over len bytes from offset. */
    public static int crc16(int crc, byte[] buffer, int offset, int len) {
        // crc carries the previous result, so a buffer can be checked in chunks by passing each
        // result into the next call.
        for (int i = offset; i < offset + len; i++) {
            crc ^= (buffer[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                // Works most significant bit first: when bit 15 is set, the shifted value is xored
                // with the polynomial.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            // The shifts grow the int past 16 bits, so it is masked after every byte.
            crc &= 0xFFFF;
        }
        return crc;
    }

    public static boolean matchesAt(byte[] data, byte[] pattern, int offset) {
        // Null inputs and a pattern running past the end give false; an empty pattern matches.
        if (data == null || pattern == null || offset + pattern.length > data.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (data[offset + i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        return matchesAt(data, prefix, 0);
    }

    /** The digits of a version text as one number, e.g. "1.8.7.2" gives 1872; 0 when none. */
    public static int parseVersion(String version) {
        if (version == null) {
            return 0;
        }
        String digits = version.replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static UUID toUuid(int id) {
        // uuidFormat must be loaded first (see isReady). The pattern takes the id as its single
        // argument and must yield valid UUID text, or fromString throws.
        return UUID.fromString(String.format(uuidFormat, id));
    }

    public static UUID toVendorUuid(int id) {
        return UUID.fromString(String.format(vendorUuidFormat, id));
    }

    /** Whether the UUID patterns are loaded. */
    public static boolean isReady() {
        return uuidFormat != null && vendorUuidFormat != null;
    }

    public static void reset() {
        // After this, isReady is false until the patterns are loaded again.
        uuidFormat = null;
        vendorUuidFormat = null;
    }

    public static void setWatchDogDelay(int delay) {
        watchDogDelay = delay;
    }

    // ---------------------------------------------------------------- threads

    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early and is only logged; the thread's interrupt flag
            // stays cleared when this returns.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            logError("AppUtils.sleep " + e.getMessage());
        }
    }

    /** Waits on the object until signal wakes it or the timeout passes. */
    public static void waitOn(Object lock, long timeout) {
        // wait needs the object's monitor, hence the synchronized block; a timeout of 0 waits
        // until signalled.
        synchronized (lock) {
            try {
                // Returns on a signal, a timeout or a spurious wakeup alike, with no condition
                // checked, so callers must check their own state afterwards.
                lock.wait(timeout);
            } catch (InterruptedException e) {
                logError("AppUtils.waitOn " + e.getMessage());
            }
        }
    }

    /**
     * waitGatt and waitForNotify are aliases of waitOn.
     */
    public static void waitGatt(Object lock, long timeout) {
        waitOn(lock, timeout);
    }

    public static void waitForNotify(Object lock, long timeout) {
        waitOn(lock, timeout);
    }

    /** Wakes every thread waiting on the object. */
    public static void signal(Object lock) {
        synchronized (lock) {
            // A signal sent before the waiter enters waitOn is not kept, so that waiter sleeps
            // until its timeout.
            lock.notifyAll();
        }
    }

    /**
     * notifyWaiters and releaseGatt are aliases of signal.
     */
    public static void notifyWaiters(Object lock) {
        signal(lock);
    }

    public static void releaseGatt(Object lock) {
        signal(lock);
    }

    public static void acquireWakeLock(PowerManager.WakeLock wakeLock) {
        // No timeout here: the lock stays held until releaseWakeLock is called.
        wakeLock.acquire();
    }

    /** Holds a new partial wake lock for the given time. */
    public static void acquireWakeLock(long timeout) {
        PowerManager powerManager = (PowerManager) MainService.context.getSystemService(Context.POWER_SERVICE);
        // The lock is not kept, so it cannot be released early; the system lets it go after
        // timeout ms.
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "amazfitmaster:AppUtils").acquire(timeout);
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // Releasing a lock that is not held throws, hence the check.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static boolean isScreenOn() {
        if (MainService.context == null) {
            return false;
        }
        PowerManager powerManager = (PowerManager) MainService.context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the device is ready for interaction; without a context the
        // result is false.
        return powerManager.isInteractive();
    }

    // ---------------------------------------------------------------- alarms

    public static PendingIntent getReceiverIntent(Context context, Class<?> receiver) {
        // Request code 0 and an intent naming only the receiver class give the same PendingIntent
        // for each receiver. A new schedule therefore replaces the previous one, and cancelAlarm
        // can match it.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Wakes the receiver at the given time (ms since the epoch). */
    public static void scheduleAlarm(Context context, Class<?> receiver, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire in Doze idle; older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, getReceiverIntent(context, receiver));
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, getReceiverIntent(context, receiver));
        }
    }

    public static void setAlarm(Context context, Class<?> receiver, long time) {
        scheduleAlarm(context, receiver, time);
    }

    public static void cancelAlarm(Context context, Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels by the equal PendingIntent built by getReceiverIntent.
        alarmManager.cancel(getReceiverIntent(context, receiver));
    }

    public static void disableReceiver(Context context, Class<?> receiver) {
        // Only cancels the pending alarm; the receiver component stays enabled.
        cancelAlarm(context, receiver);
    }

    // ---------------------------------------------------------------- system

    public static String getDeviceId(Context context) {
        // The ANDROID_ID value from secure settings.
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /** Whether the app's notification listener is enabled. */
    public static boolean isNotificationAccessEnabled(Context context) {
        // Checks whether the app's package is among the packages that have an enabled notification
        // listener.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        return isNotificationAccessEnabled(context);
    }

    public static boolean hasPermission(Context context) {
        // Only notification access is checked, the same as isNotificationListenerEnabled.
        return isNotificationAccessEnabled(context);
    }

    /** Rebuilds the main screen once the permissions are granted. */
    public static void onPermissionsGranted(Activity activity) {
        // recreate destroys the activity and builds it again with the newly granted permissions.
        activity.recreate();
    }

    public static boolean isSyncOnAuthEnabled() {
        // False while settings do not exist; any positive intervalSync turns it on.
        return MainService.settings != null && MainService.settings.intervalSync > 0;
    }

    /** File path of a picked document, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: URI carries the path itself. Any other URI is asked for its DATA column, and an
        // empty or null cursor gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file.
        return new File(path).length();
    }

    public static long getFileLength(String path) {
        return getFileSize(path);
    }

    // ---------------------------------------------------------------- apps

    /** Label of an installed app, or "Error" when it is not installed (AlertUtil then sends the package). */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "Error";
        }
    }

    public static String loadLabel(Context context, String packageName) {
        return getAppName(context, packageName);
    }

    /** Icon of an installed app, or null. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            // Null when the package is not installed, which AppListAdapter shows as no icon.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Drawable loadIcon(Context context, String packageName) {
        return getAppIcon(context, packageName);
    }

    /** Installed apps sorted by name; without showAll only those with a launcher entry. */
    public static ArrayList<AppInfo> loadApps(Context context, boolean showAll) {
        PackageManager pm = context.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<>();
        List<ApplicationInfo> installed = pm.getInstalledApplications(0);
        for (ApplicationInfo info : installed) {
            // Without showAll, packages that have no launcher intent are skipped.
            if (!showAll && pm.getLaunchIntentForPackage(info.packageName) == null) {
                continue;
            }
            apps.add(new AppInfo(pm.getApplicationLabel(info).toString(), info.packageName));
        }
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                // The sort ignores case, so names starting with a lower-case letter sit among the
                // others.
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return apps;
    }

    public static ArrayList<AppInfo> listApps(Context context, boolean showAll) {
        return loadApps(context, showAll);
    }

    // ---------------------------------------------------------------- contacts

    /** Contacts with a phone number, keyed by the number, sorted by name. */
    public static ArrayList<ContactItem> loadContacts(Context context) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        // One item per phone row, so a contact with two numbers appears twice; the number is both
        // the key and the third field.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                contacts.add(new ContactItem(number, cursor.getString(0), number));
            }
            cursor.close();
        }
        return contacts;
    }

    /** Contacts with a phone number, keyed by the contact id, sorted by name. */
    public static ArrayList<ContactItem> getContactList(Context context) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            ArrayList<String> ids = new ArrayList<>();
            // Only the first row of each contact id is kept, with the number that comes first in
            // name order.
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (!ids.contains(id)) {
                    ids.add(id);
                    contacts.add(new ContactItem(id, cursor.getString(1), cursor.getString(2)));
                }
            }
            cursor.close();
        }
        return contacts;
    }

    /** Id of the contact that has the number, or null. */
    public static String getContactIdByNumber(Context context, String number) {
        // The same lookup that getContactName tries first, returning the _ID column instead of the
        // name.
        return lookupNumber(context, number, ContactsContract.PhoneLookup._ID);
    }

    public static String getContactNameById(Context context, String contactId) {
        String name = null;
        // Matched by _ID; no match gives null.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /** Name of a contact key: a phone number (calls), a contact id (SMS) or a catch-all key; null when unknown. */
    public static String getContactName(Context context, String contact) {
        if (contact == null || contact.isEmpty()) {
            return null;
        }
        // The two catch-all keys map to their string resources without any lookup.
        if (contact.equals("all_contacts") || contact.equals("only_contacts")) {
            return context.getString(contact.equals("all_contacts") ? R.string.all_contacts : R.string.only_contacts);
        }
        // The number lookup runs first, so a key is read as a contact id only when no phone entry
        // matches it.
        String name = lookupNumber(context, contact, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name != null ? name : getContactNameById(context, contact);
    }

    public static String lookupNumber(Context context, String number, String column) {
        String value = null;
        // Uri.encode escapes characters such as + and #, so the number stays a single path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }
}
