/*
 * Drives the band's heart-rate measurements over GATT. initialize finds the heart-rate service,
 * keeps its measurement and control-point characteristics and registers this object for
 * measurement notifications; after that every command goes through writeControl. The start and
 * stop methods set the running flags, store the automatic mode through saveMode and refresh the
 * heart-rate screen's buttons, while setup and toggle read that stored mode back. Each
 * notification reaches onBytes, which parses the value, stores non-zero readings and can speak
 * them once the TextToSpeech engine created in init has reported success. The static UUIDs must be
 * set before initialize.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.heartrate.HeartrateSettingsActivity;
import evmero.amazfitmaster.miband_api.heartrate.HeartrateIntervalMeasure;
import evmero.amazfitmaster.widgets.PulseWidget;

import java.util.UUID;

/**
 * Heart-rate measuring on the band: a manual (single) measurement, the interval measurement run by
 * the HeartrateIntervalMeasure alarm, and the continuous measurement. settings.hrConstMeasureMode
 * keeps the automatic mode (MODE_NONE, MODE_INTERVAL or MODE_CONTINUOUS) so it is restored after
 * the next auth. Values arrive as notifications of the measurement characteristic.
 */
public class HeartrateUtil implements ByteArrayCallback, TextToSpeech.OnInitListener
{
    /**
     * saveMode is only ever given MODE_NONE, MODE_INTERVAL or MODE_CONTINUOUS here, so these are
     * the values that setup and toggle read back.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_MANUAL = 1;
    public static final int MODE_INTERVAL = 2;
    public static final int MODE_CONTINUOUS = 3;

    /**
     * Read only by initialize, so they must be set before it runs; reset sets all three to null.
     */
    public static UUID serviceUuid;
    public static UUID measurementUuid;
    public static UUID controlPointUuid;

    /**
     * The band's heart-rate command bytes are not given in the code, like its other hidden
     * commands, so they stay blank. setFullHrState appends the state to its command.
     */
    public static byte[] manualStartCommand = new byte[]{};
    public static byte[] manualStopCommand = new byte[]{};
    public static byte[] continuousStartCommand = new byte[]{};
    public static byte[] continuousStopCommand = new byte[]{};
    public static byte[] fullHrStateCommand = new byte[]{};

    /**
     * Null until initialize runs; writeControl refuses to write while it or controlPointChar is
     * null.
     */
    public MiBandApi api;
    public BluetoothGattCharacteristic measurementChar;
    public BluetoothGattCharacteristic controlPointChar;
    /**
     * Cleared by onBytes on every parsed notification, so a single reading ends a manual
     * measurement.
     */
    public boolean manualMeasureRunning;
    public boolean intervalMeasureRunning;
    public boolean continuousMeasureRunning;
    public TextToSpeech textToSpeech;
    /**
     * Set only by onInit; onBytes speaks only while this is true.
     */
    public boolean textToSpeechReady;

    /**
     * Each step needs the one before it and returns false at the first one missing. Registering
     * this object for notifications is what routes measurement values to onBytes.
     */
    public boolean initialize(MiBandApi api)
    {
        this.api = api;
        BluetoothGattService service = api.bluetoothGatt.getService(serviceUuid);
        if (service == null)
        {
            AppUtils.logError("MiBandApi.HeartrateUtil.Init mServiceHeartrate == null");
            DebugLog.log("[ERROR] Heartrate util initializing failed! (heartrate service is null)");
            return false;
        }
        this.measurementChar = service.getCharacteristic(measurementUuid);
        this.controlPointChar = service.getCharacteristic(controlPointUuid);
        if (this.measurementChar == null || this.controlPointChar == null)
        {
            AppUtils.logError("MiBandApi.HeartrateUtil.Init characteristic == null");
            DebugLog.log("[ERROR] Heartrate util initializing failed! (characteristic is null)");
            return false;
        }
        if (!api.EnableCharacteristicNotification(this.measurementChar, this))
        {
            DebugLog.log("[ERROR] Heartrate util initializing failed! (notify not enabled)");
            return false;
        }
        DebugLog.log("Heartrate util initializing ok");
        return true;
    }

    /**
     * After auth: the stored automatic mode is started again.
     */
    public void setup()
    {
        // Only the stored interval and continuous modes start anything; MODE_NONE, or any other
        // stored value, leaves measuring off.
        int mode = MainService.settings.hrConstMeasureMode;
        if (mode == MODE_INTERVAL)
            startIntervalMeasure();
        else if (mode == MODE_CONTINUOUS)
            startContinuousMeasure();
    }

    /**
     * Returns false without writing when initialize has not found the control point; otherwise
     * returns the result of api.writeCharacteristic.
     */
    public boolean writeControl(byte[] command)
    {
        if (this.api == null || this.controlPointChar == null)
        {
            AppUtils.logError("MiBandApi.HeartrateUtil.WriteControl mCharControlPoint == null");
            return false;
        }
        return this.api.writeCharacteristic(this.controlPointChar, command);
    }

    /**
     * One measurement; its value arrives in onBytes.
     */
    public boolean startMeasurement()
    {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StartMeasurement");
        return writeControl(manualStartCommand);
    }

    public void startManualMeasure()
    {
        // The flag is set only when the write succeeds, but the buttons are refreshed either way
        // so they show the real state.
        if (startMeasurement())
            this.manualMeasureRunning = true;
        HeartrateFragment.updateFabLabels();
    }

    public void stopManualMeasure()
    {
        // The flag is cleared even if the stop write fails, so the screen always shows the manual
        // measurement as stopped.
        writeControl(manualStopCommand);
        this.manualMeasureRunning = false;
        HeartrateFragment.updateFabLabels();
    }

    public void startContinuousMeasure()
    {
        // The mode is saved only on a successful write, so a failed start is not restarted by
        // setup after the next auth.
        if (writeControl(continuousStartCommand))
        {
            this.continuousMeasureRunning = true;
            saveMode(MODE_CONTINUOUS);
        }
        HeartrateFragment.updateFabLabels();
    }

    public void stopContinuousMeasure()
    {
        // Stopping saves MODE_NONE whether or not the write succeeds.
        writeControl(continuousStopCommand);
        this.continuousMeasureRunning = false;
        saveMode(MODE_NONE);
        HeartrateFragment.updateFabLabels();
    }

    /**
     * The first alarm fires at once; HeartrateIntervalMeasure re-arms itself every
     * settings.hrIntervalMeasure minutes while intervalMeasureRunning is set.
     */
    public void startIntervalMeasure()
    {
        // No command is written here; the alarm handler takes each measurement. The mode is saved
        // before the alarm is scheduled.
        this.intervalMeasureRunning = true;
        saveMode(MODE_INTERVAL);
        AppUtils.scheduleAlarm(MainService.context, HeartrateIntervalMeasure.class, System.currentTimeMillis());
        HeartrateFragment.updateFabLabels();
    }

    public void stopIntervalMeasure()
    {
        this.intervalMeasureRunning = false;
        // Cancelling the alarm stops the cycle even if an alarm is already pending.
        AppUtils.cancelAlarm(MainService.context, HeartrateIntervalMeasure.class);
        saveMode(MODE_NONE);
        HeartrateFragment.updateFabLabels();
    }

    public void resetMeasure()
    {
        // Only the modes whose flags are set are stopped.
        if (this.manualMeasureRunning)
            stopManualMeasure();
        if (this.intervalMeasureRunning)
            stopIntervalMeasure();
        if (this.continuousMeasureRunning)
            stopContinuousMeasure();
        // Saved again so that a stored mode is cleared even when no flag was set, for example
        // before setup has run.
        saveMode(MODE_NONE);
        HeartrateFragment.updateFabLabels();
    }

    /**
     * A changed interval or time window takes effect from now: the pending alarm is replaced.
     */
    public void applySettings()
    {
        // The delay is in milliseconds; for example, an interval of 5 minutes schedules the next
        // alarm 5 × 60 × 1000 = 300000 ms from now.
        if (this.intervalMeasureRunning)
            AppUtils.scheduleAlarm(MainService.context, HeartrateIntervalMeasure.class, System.currentTimeMillis() + (int) (MainService.settings.hrIntervalMeasure * 60.0f * 1000.0f));
    }

    /**
     * The notification button steps through the automatic modes: none, interval, continuous.
     */
    public void toggle()
    {
        // The step follows the stored mode, not the running flags. If the continuous start fails,
        // the stored mode stays MODE_NONE because stopIntervalMeasure has just saved it.
        int mode = MainService.settings.hrConstMeasureMode;
        if (mode == MODE_INTERVAL)
        {
            stopIntervalMeasure();
            startContinuousMeasure();
        }
        else if (mode == MODE_CONTINUOUS)
            stopContinuousMeasure();
        else
            startIntervalMeasure();
    }

    public boolean setFullHrState(int state)
    {
        byte[] command = new byte[fullHrStateCommand.length + 1];
        System.arraycopy(fullHrStateCommand, 0, command, 0, fullHrStateCommand.length);
        // The cast keeps only the low 8 bits of state, so 257 is sent as 1.
        command[fullHrStateCommand.length] = (byte) state;
        return writeControl(command);
    }

    /**
     * The setting is persisted first. The notification and preference refresh is posted to the
     * main looper, so it runs on the UI thread whichever thread calls this.
     */
    public void saveMode(int mode)
    {
        MainService.settings.hrConstMeasureMode = mode;
        SettingsDatabase.updateSettings();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                MainService.updateNotificationButtons();
                MainService.postNotification();
                HeartrateSettingsActivity.refreshMeasureModePreferences();
            }
        });
    }

    /**
     * A heart-rate measurement value: byte 0 holds the flags, bit 0 set means a 16-bit value.
     * A value of 0 is no reading and is not stored.
     */
    @Override
    public void onBytes(byte[] value)
    {
        // A value needs at least the flags byte and one value byte.
        if (value == null || value.length < 2)
            return;
        // For example, {0x00, 0x48} gives 72, and {0x01, 0x2C, 0x01} gives 0x2C | (0x01 << 8) = 44
        // + 256 = 300.
        int heartrate = value[1] & 0xFF;
        // If the 16-bit flag is set but only two bytes arrived, the 8-bit value is kept.
        if ((value[0] & 0x01) != 0 && value.length >= 3)
            heartrate |= (value[2] & 0xFF) << 8;
        Log.d("MBM", "MiBandApi.HeartrateUtil heartrate=" + heartrate);
        // This runs before the zero check, so even an empty reading ends a manual measurement.
        this.manualMeasureRunning = false;
        HeartrateFragment.updateFabLabels();
        if (heartrate == 0)
            return;
        // The timestamp is in Unix seconds.
        HeartrateDb.insertHeartrateRow((int) (System.currentTimeMillis() / 1000), heartrate);
        // QUEUE_FLUSH drops any speech still queued, so only the newest value is spoken.
        if (MainService.settings.ttsEnabled == 1 && this.textToSpeech != null && this.textToSpeechReady)
            this.textToSpeech.speak(String.valueOf(heartrate), TextToSpeech.QUEUE_FLUSH, null, "heartrate");
    }

    @Override
    public void onInit(int status)
    {
        // Any status other than SUCCESS leaves speech off for good, since init creates the engine
        // only while textToSpeech is null.
        this.textToSpeechReady = status == TextToSpeech.SUCCESS;
    }

    /**
     * At start-up, with the last stored value; also starts the speech engine when it is enabled.
     */
    public static void init(int lastHeartrate)
    {
        // The last value is published even when speech stays off. The engine is created at most
        // once, with heartrateUtil as its listener, so its onInit result sets textToSpeechReady.
        setLastHeartrate(lastHeartrate);
        if (MainService.deviceManager != null && MainService.settings != null && MainService.settings.ttsEnabled == 1
                && MainService.deviceManager.heartrateUtil.textToSpeech == null)
            MainService.deviceManager.heartrateUtil.textToSpeech = new TextToSpeech(MainService.context, MainService.deviceManager.heartrateUtil);
    }

    public static void setLastHeartrate(int heartrate)
    {
        // Before the device manager exists, the value is dropped silently.
        if (MainService.deviceManager == null)
            return;
        MainService.deviceManager.heartRate = heartrate;
        MainService.deviceManager.notifyServiceState();
        // The home texts and the pulse widget are updated on the main thread. The home texts are
        // updated only while HomeFragment has a context.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (HomeFragment.appContext != null)
                    HomeFragment.updateTexts();
                PulseWidget.requestPulseUpdate(MainService.context);
            }
        });
    }

    /**
     * Clears the identifiers CommandHelper.loadConfig sets (CommandHelper.resetAll).
     */
    public static void reset()
    {
        serviceUuid = null;
        measurementUuid = null;
        controlPointUuid = null;
    }
}
