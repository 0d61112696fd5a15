package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.GoogleFitSyncActivity;

import java.util.ArrayList;

/**
 * Hands steps, heart rate, weight and sleep to Google Fit. Every send needs a signed-in Google
 * account with Fit access. The sign-in here has no account, so each send reports that and sends
 * nothing; showMessages (true for a sync the user started) also tells the user.
 */
public class GoogleFitSync {
    /** Request code of the access request; GoogleFitSyncActivity.onActivityResult checks it. */
    public static final int REQUEST_CODE = 0x1388;

    /** True while a sync runs; GoogleFitSyncActivity refuses a second one meanwhile. */
    public static boolean inProcess = false;

    public static FitnessOptions getFitnessOptions() {
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                .build();
    }

    /** True when a Google account is signed in and has granted the Fit access. */
    public static boolean hasAccess(Context context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null && GoogleSignIn.hasPermissions(account, getFitnessOptions());
    }

    /** True when Google Fit can take data now. */
    public static boolean isAvailable(Context context) {
        return hasAccess(context);
    }

    /** Asks for the Fit access; the answer comes to the activity's onActivityResult. */
    public static void connect(Activity activity, Context context) {
        GoogleSignIn.requestPermissions(activity, REQUEST_CODE, GoogleSignIn.getLastSignedInAccount(context), getFitnessOptions());
    }

    /** Without an account there is no access to take back; the screen is redrawn. */
    public static void disconnect(Activity activity, Context context) {
        AppUtils.logInfo("GoogleFitSync.disconnect access=" + hasAccess(context));
        GoogleFitSyncActivity.refreshViews();
    }

    public static void syncSteps(Context context, boolean showMessages) {
        send(context, "steps", showMessages);
    }

    public static void syncHeartRate(Context context, boolean showMessages) {
        send(context, "heart rate", showMessages);
    }

    public static void syncWeight(Context context, boolean showMessages) {
        send(context, "weight", showMessages);
    }

    public static void syncSleep(Context context, boolean showMessages) {
        send(context, "sleep", showMessages);
    }

    public static void addActivityData(Context context, ArrayList<ActivityRecord> records, boolean showMessages) {
        send(context, records.size() + " activity records", showMessages);
    }

    public static void sendHeartrates(Context context, ArrayList<IntPair> data, boolean showMessages) {
        send(context, data.size() + " heart rates", showMessages);
    }

    public static void sendHeartrate(Context context, IntPair value, boolean showMessages) {
        send(context, "heart rate " + value.second + " at " + value.first, showMessages);
    }

    public static void syncSleeps(Context context, ArrayList<SleepPeriod> periods, boolean showMessages) {
        send(context, periods.size() + " sleep periods", showMessages);
    }

    /** The band's realtime step count, handed on while Google Fit sync is switched on. */
    public static void onStepsUpdated(int steps) {
        if (MainService.context == null || MainService.settings == null || MainService.settings.gfSync != 1) {
            return;
        }
        send(MainService.context, steps + " realtime steps", false);
    }

    /**
     * Sends the data named by what. Without Fit access (always, here) it logs what stays unsent
     * and, when asked, tells the user.
     */
    private static void send(Context context, String what, boolean showMessages) {
        inProcess = true;
        try {
            if (!hasAccess(context)) {
                AppUtils.logInfo("GoogleFitSync: no Google Fit account or access, not sent: " + what);
                if (showMessages) {
                    AppUtils.showMessage(context, context.getString(R.string.google_fit_no_access));
                }
                return;
            }
            // Google Fit's data clients are not part of this build, so nothing goes further.
            AppUtils.logInfo("GoogleFitSync: no Google Fit data client, not sent: " + what);
        } finally {
            inProcess = false;
            GoogleFitSyncActivity.showSyncProgress(0);
        }
    }
}
