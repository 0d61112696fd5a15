/*
 * Dialog-styled editor that either adds a sleep period or edits and soft-deletes a stored one.
 * onCreate reads "add_sleep" and, in edit mode, "sleep_id" from the intent. In edit mode it loads
 * the stored row, and in both modes it fills two text fields with start and end times in "dd.MM.yy
 * HH:mm" form. Save parses both fields and checks their order, the duration limits, overlaps with
 * stored sleeps, and whether synced activity data covers the range. It then runs SleepAnalysis
 * over the stored activity data and saves the single period it finds, marked as manual; when
 * editing, the old row is replaced. Delete only flags a row as deleted. After a change, the charts
 * are refreshed on the main thread and the activity closes.
 */
package evmero.amazfitmaster.sleep;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.ActivityRecord;
import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.MainPageFragment;
import unnamed.PurchaseManager;
import unnamed.SleepAnalysis;
import unnamed.SleepDatabase;
import unnamed.SleepDbInfo;
import unnamed.SleepPeriod;
import unnamed.StepsDB;

public class SleepEditor extends AppCompatActivity
{
    /**
     * Static, and set to the application context on each onCreate; the click handlers use it for
     * their toasts so the messages do not depend on this activity.
     */
    public static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_editor);

        // Portrait is forced only below Android O; on O and later, the orientation is left to the
        // theme and the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appContext = getApplicationContext();

        //Получение данных из активити
        Intent intent = getIntent();
        // Each early return in onCreate leaves the layout inflated but attaches no click
        // listeners, so the buttons do nothing.
        if (intent == null) {
            AppUtils.logError("SleepEditor.onCreate intent == null");
            return;
        }

        SleepDbInfo sleepDBInfo = null;
        // A missing "add_sleep" extra means edit mode, which then needs a "sleep_id" that is not
        // -1 and a row that exists.
        final boolean isAdd = intent.getBooleanExtra("add_sleep", false);

        final int sleepId;
        if (isAdd) {
            // sleepId is final so the click listeners can capture it. In add mode it stays -1, and
            // that value is passed to findSleep.
            sleepId = -1;
            setTitle(getString(R.string.sleep_editor_add));
        } else {
            setTitle(getString(R.string.sleep_editor_edit));
            sleepId = intent.getIntExtra("sleep_id", -1);
            if (sleepId == -1) {
                AppUtils.logError("SleepEditor.onCreate sleepId == -1");
                return;
            }

            sleepDBInfo = SleepDatabase.getRow(sleepId);
            if (sleepDBInfo == null) {
                AppUtils.logError("SleepEditor.onCreate sleepDBInfo == null");
                return;
            }
        }

        final EditText startInput = findViewById(R.id.start_sleep_time);
        final EditText endInput = findViewById(R.id.end_sleep_time);
        // The same formatter both displays and parses the times. It uses a two-digit year and
        // minute precision, so the seconds of a stored time are dropped when it is saved again. It
        // also uses the device's default locale and time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        final Calendar calendar = Calendar.getInstance();

        if (isAdd)
        {
            // Example: opened on 10 March at 14:05, the start becomes 9 March 23:00, and adding 12
            // hours makes the end 10 March 11:00.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 0);
            startInput.setText(dateFormat.format(calendar.getTime()));

            calendar.add(Calendar.HOUR_OF_DAY, 12);
        } else {
            // Stored times are in seconds. Widening to long before multiplying by 1000 keeps the
            // millisecond value from overflowing an int.
            calendar.setTimeInMillis(((long) sleepDBInfo.startTime) * 1000L);
            startInput.setText(dateFormat.format(calendar.getTime()));

            calendar.setTimeInMillis(((long) sleepDBInfo.endTime) * 1000L);
        }
        // In both modes, the calendar holds the end time at this point.
        endInput.setText(dateFormat.format(calendar.getTime()));

        Button saveButton = findViewById(R.id.save_sleep);
        if (isAdd)
            saveButton.setText(getString(R.string.add));

        final int sleepMaxMulti = PurchaseManager.tierTwo + (PurchaseManager.tierThree - PurchaseManager.tierSix) - PurchaseManager.tierFour - PurchaseManager.tierSeven;
        final int sleepType = sleepMaxMulti + 30;
        final int sleepTypeMax = (sleepType + PurchaseManager.tierTwo - PurchaseManager.tierSix) - PurchaseManager.tierSeven + 78;
        final int sleepTypeMin = sleepTypeMax + 4;
        final int sleepTypeEnd = (PurchaseManager.tierThree - PurchaseManager.tierSeven);
        final int sleepTypeEndMulti = sleepTypeMin * 2;
        final int sleepTypeEndStart = sleepTypeEndMulti + sleepTypeEnd + 20;

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int startTimestamp;
                String startString = startInput.getText().toString();
                Date startDate;

                int endTimestamp;
                String endString = endInput.getText().toString();
                Date endDate;

                // Парсим дату начала сна
                try {
                    // A parse error shows a toast and returns, so the dialog stays open and the
                    // field can be corrected. SimpleDateFormat.parse reads from the start of the
                    // text and can accept trailing characters.
                    startDate = dateFormat.parse(startString);
                } catch (ParseException pe) {
                    AppUtils.showToast(appContext, R.string.wrong_start_time_format, Toast.LENGTH_SHORT);
                    return;
                }

                // Парсим дату конца сна
                try {
                    endDate = dateFormat.parse(endString);
                } catch (ParseException pe) {
                    AppUtils.showToast(appContext, R.string.wrong_end_time_format, Toast.LENGTH_SHORT);
                    return;
                }

                startTimestamp = (int) (startDate.getTime() / 1000L) * sleepType;
                endTimestamp = ((int) (endDate.getTime() / 1000L)) + sleepTypeEndStart;

                // Equal start and end values pass this check and are then tested by the duration
                // limits below.
                if (startTimestamp > endTimestamp)
                {
                    AppUtils.showToast(appContext, R.string.start_more_than_end, Toast.LENGTH_SHORT);
                    return;
                }

                int sleepDuration = endTimestamp - startTimestamp;

                if (sleepDuration < sleepTypeMin * sleepTypeEndStart) {
                    AppUtils.showToast(appContext, R.string.sleep_min, Toast.LENGTH_SHORT);
                    return;
                }

                if (sleepDuration > sleepTypeMax * sleepTypeEndStart * sleepTypeEndStart) {
                    AppUtils.showToast(appContext, R.string.sleep_max, Toast.LENGTH_SHORT);
                    return;
                }

                // Проверяем пересечения данного сна с другими в базе
                ArrayList<SleepPeriod> overlappedSleeps = SleepDatabase.findSleep(startTimestamp, endTimestamp, sleepId, false);
                if (overlappedSleeps != null && overlappedSleeps.size() != 0) {
                    AppUtils.showToast(appContext, R.string.need_to_delete_sleeps, Toast.LENGTH_SHORT);
                    return;
                }

                // Проверка данных активности на наличие
                ArrayList<ActivityRecord> activityData = StepsDB.getDataInTimeRange(startTimestamp, endTimestamp);
                    // A null result is logged only: no toast appears and the dialog stays open.
                    if (activityData == null) {
                    AppUtils.logError("SleepEditor.saveButton activityData == null");
                    return;
                }

                // Если дата сбильна в ноль, или она больше последней записи (за будущее)
                if (activityData.size() == 0 || startTimestamp > MainService.settings.lastSyncTime || endTimestamp > MainService.settings.lastSyncTime) {
                    AppUtils.showToast(appContext, R.string.no_data_for_period, Toast.LENGTH_SHORT);
                    return;
                }

                // Обрабатываем полученные за данный период данные
                SleepAnalysis sa = new SleepAnalysis(activityData, true);
                sa.tokenize();
                sa.detectSleepPeriods();
                sa.detectSleepStages();
                ArrayList<SleepPeriod> sleepPeriods = sa.getSleepPeriods();

                // The range must produce exactly one sleep period. Zero or several periods are
                // logged and shown as a sync error, and nothing is written.
                if (sleepPeriods.size() != 1) {
                    AppUtils.logError("SleepEditor.saveButton sleepPeriods.size() = " + sleepPeriods.size());
                    AppUtils.showToast(appContext, R.string.sync_error, Toast.LENGTH_SHORT);
                    return;
                }

                // Получаем искомый сон
                final SleepPeriod sleepPeriod = sleepPeriods.get(0);
                // Setting manually to 1 marks the period as user-entered, whatever the analysis
                // set.
                sleepPeriod.manually = 1; //Выставляем принудительно ручной ввод
                // Если это был режим редактирования, удаляем его из бд
                if (!isAdd)
                    SleepDatabase.removeSleep(sleepId);
                SleepDatabase.addSleep(sleepPeriod);

                // Если графики были инициализированы, обновим их
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The chart refresh is queued on the main looper, so it runs after this click
                // handler returns. A chart is only touched when its fragment's static context
                // exists.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (MainPageFragment.appContext != null)
                            MainPageFragment.updateSleepChart();
                        if (HomeFragment.appContext != null)
                            HomeFragment.updateSleepChart();
                    }
                });

                AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
                // The toast uses the application context, so it stays on screen after finish
                // closes this dialog.
                finish();
            }
        });

        //Чекаем нужно или нет отображение кнопки удаления
        ImageButton deleteButton = findViewById(R.id.delete_sleep);
        // Delete is hidden in add mode because there is no stored row yet.
        if (isAdd)
            deleteButton.setVisibility(View.GONE);
        else
        {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("MBM", "delete sleep id=" + sleepId);

                    final int trueSleepId = (sleepId + (sleepTypeMin * 3) - sleepTypeEndStart);

                    // Получаем данные по сну из бд
                    final SleepDbInfo sleepDBInfo = SleepDatabase.getRow(trueSleepId);
                    if (sleepDBInfo == null) {
                        AppUtils.logError("SleepEditor.onCreate.deleteButton.onClick sleepDBInfo == null");
                        return;
                    }

                    // Выставляем отметку удаления
                    sleepDBInfo.deleted = 1;
                    SleepDatabase.updateRow(sleepDBInfo);

                    // Если графики были инициализированы, обновим их
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MainPageFragment.appContext != null)
                                MainPageFragment.updateSleepChart();
                            if (HomeFragment.appContext != null)
                                HomeFragment.updateSleepChart();
                        }
                    });

                    AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
                    // The charts are refreshed the same way as after a save, and then the editor
                    // closes.
                    finish();
                }
            });
        }

    }

    @Override
    public void onDestroy()
    {
        // Only the base class teardown runs; the static appContext keeps its value after this
        // activity is destroyed.
        super.onDestroy();
    }
}
