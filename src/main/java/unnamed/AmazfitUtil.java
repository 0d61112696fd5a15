/*
 * Talks to a Bluetooth LE wearable by resolving characteristics of two GATT services in init and
 * then building byte commands for them. Many settings go through sendCommand. Under this object's
 * monitor it registers a control-point listener, clears controlResponse, writes, waits up to 5 s,
 * disables the notification and parses controlResponse. The auth steps use the same
 * write-then-wait pattern with authResponse on authChar, and the sync methods with
 * activityResponse on activityDataChar. Step, battery and feature-config payloads are decoded by
 * parseRealtimeSteps, parseBatteryInfo and readFeatureConfig. init must run first: it creates the
 * single-thread executor that serializes auth, test-auth and sync tasks, and the PieceProfile used
 * for reminder and weather writes.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AmazfitUtil {
    /**
     * Shortcut layout selectors compared by setShortcuts. modeNone keeps the int default 0, so
     * setShortcuts(0) writes a command with no entries, and any value other than 0 to 3 takes the
     * last branch there.
     */
    public static int modeNone;
    public static int modeFirst = 1;
    public static int modeSecond = 2;
    public static int modeThird = 3;

    /**
     * Static UUIDs used for lookups. None is assigned in this class; init passes them unchanged to
     * getService and getCharacteristic.
     */
    public static UUID serviceAuthUuid;

    /**
     * Characteristic UUIDs looked up inside the mili service. Only buttonUuid and weatherUuid may
     * be absent without init failing.
     */
    public static UUID controlPointUuid;
    public static UUID activityDataUuid;
    public static UUID activityData2Uuid;
    public static UUID batteryUuid;
    public static UUID realtimeStepsUuid;
    public static UUID userInfoUuid;
    public static UUID dateTimeUuid;
    public static UUID leParamsUuid;
    public static UUID buttonUuid;
    public static UUID weatherUuid;

    //Auth data
    public static UUID authUuid;

    public static byte defaultFlag;

    /**
     * Replaced by new empty lists at the start of startActivitySync, and hrSamples likewise at the
     * start of startHrSync, so a new sync discards the previous run's lists.
     */
    public ArrayList<ActivityData> activitySamples;
    public ArrayList<ActivityData> activitySamples2;
    public ArrayList<IntPair> hrSamples;

    /**
     * Handles resolved by init in this order. After a failed init the fields past the failing
     * lookup keep their previous values, and buttonChar or weatherChar may be null even after
     * success.
     */
    public BluetoothGattCharacteristic controlPointChar;
    public BluetoothGattCharacteristic activityDataChar;
    public BluetoothGattCharacteristic activityData2Char;
    public BluetoothGattCharacteristic batteryChar;
    public BluetoothGattCharacteristic realtimeStepsChar;
    public BluetoothGattCharacteristic userInfoChar;
    public BluetoothGattCharacteristic dateTimeChar;
    public BluetoothGattCharacteristic leParamsChar;
    public BluetoothGattCharacteristic buttonChar;
    public BluetoothGattCharacteristic weatherChar;

    public BluetoothGattCharacteristic authChar;
    /**
     * True only while writeLatencyParams is between its write and the end of its wait on
     * leParamsChar.
     */
    public boolean latencyBusy;

    /**
     * Single-thread executor created by init. runAuth, runTestAuth and runActivityDataSync queue
     * on it, so their tasks run one at a time in submission order; setLatencyAsync uses
     * api.workerExecutor instead.
     */
    public ExecutorService executor;
    public MiBandApi api;
    public PieceProfile commandWriter;
    /**
     * Reply slots. Each is set to null right before the matching write and read after the wait, so
     * a reply stored there during the write is kept and the wait is skipped.
     */
    public byte[] controlResponse;
    public byte[] authResponse;
    public byte[] activityResponse;

    /**
     * startActivitySync sets syncStatus to -1 and syncCounter to 0 before it enables
     * notifications; startHrSync leaves both unchanged.
     */
    public int syncStatus;
    public int pendingCount;
    public int syncCounter;

    /**
     * First byte of user-info writes. BIRTH to UID are single bits 0x01 to 0x40. BASE is 79 =
     * 0x01|0x02|0x04|0x08|0x40, all but GOAL and LOCATION, and ALL is 127, every bit from BIRTH to
     * UID. WRITE (0) is used as the second byte in setStepGoal and setLocationEnabled.
     */
    public enum UserDataType {
        BIRTH((byte) 0x01),
        GENDER((byte) 0x02),
        HEIGHT((byte) 0x04),
        WEIGHT((byte) 0x08),
        GOAL((byte) 0x10),
        LOCATION((byte) 0x20),
        UID((byte) 0x40),
        BASE((byte) 79),
        ALL((byte) 127),
        READ((byte) 0x80),
        WRITE((byte) 0);

        public byte value;

        UserDataType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Static entry point used by the task queued in runAuth for extra-firmware devices.
     */
    public static void runExtraKeyAuth(AmazfitUtil util) {
        util.authWithExtraKey();
    }

    /**
     * Returns false at the first missing required service or characteristic, leaving earlier
     * handles assigned; the button and weather lookups only log. commandWriter is built only when
     * every required lookup succeeds, so writeReminder and writeWeather return false until an init
     * has succeeded.
     */
    public boolean init(MiBandApi mibandApi) {
        this.api = mibandApi;

        String err;

        // Created before any lookup, so the run methods can queue work even when init returns
        // false. Each init call assigns a new executor.
        this.executor = Executors.newSingleThreadExecutor();

        //Services
        BluetoothGattService serviceMili = api.bluetoothGatt.getService(DeviceInfoProfile.miliServiceUuid);
        if (serviceMili == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init serviceMili == null");
            err = "[ERROR] Amazfit util initializing failed! (serviceMili is null)";
            DebugLog.log(err);
            return false;
        }

        //Characteristics
        this.controlPointChar = serviceMili.getCharacteristic(controlPointUuid);
        if (this.controlPointChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharControlPoint == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharControlPoint is null)";
            DebugLog.log(err);
            return false;
        }

        this.activityDataChar = serviceMili.getCharacteristic(activityDataUuid);
        if (this.activityDataChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharActivityData == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharActivityData is null)";
            DebugLog.log(err);
            return false;
        }

        this.activityData2Char = serviceMili.getCharacteristic(activityData2Uuid);
        if (this.activityData2Char == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharActivityData2 == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharActivityData2 is null)";
            DebugLog.log(err);
            return false;
        }

        this.batteryChar = serviceMili.getCharacteristic(batteryUuid);
        if (this.batteryChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharBattery == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharBattery is null)";
            DebugLog.log(err);
            return false;
        }

        this.realtimeStepsChar = serviceMili.getCharacteristic(realtimeStepsUuid);
        if (this.realtimeStepsChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharRealtimeSteps == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharRealtimeSteps is null)";
            DebugLog.log(err);
            return false;
        }

        this.userInfoChar = serviceMili.getCharacteristic(userInfoUuid);
        if (this.userInfoChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharUserInfo == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharUserInfo is null)";
            DebugLog.log(err);
            return false;
        }

        this.dateTimeChar = serviceMili.getCharacteristic(dateTimeUuid);
        if (this.dateTimeChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharDateTime == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharDateTime is null)";
            DebugLog.log(err);
            return false;
        }

        this.leParamsChar = serviceMili.getCharacteristic(leParamsUuid);
        if (this.leParamsChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharLeParams == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharLeParams is null)";
            DebugLog.log(err);
            return false;
        }

        // Button and weather characteristics are optional
        this.buttonChar = serviceMili.getCharacteristic(buttonUuid);
        if (this.buttonChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharButton == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharButton is null)";
            DebugLog.log(err);
        }

        this.weatherChar = serviceMili.getCharacteristic(weatherUuid);
        if (this.weatherChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharWeather == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharWeather is null)";
            DebugLog.log(err);
        }

        //Services auth
        BluetoothGattService serviceAuth = api.bluetoothGatt.getService(serviceAuthUuid);
        if (serviceAuth == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init serviceAuth == null");
            err = "[ERROR] Amazfit util initializing failed! (serviceAuth is null)";
            DebugLog.log(err);
            return false;
        }

        this.authChar = serviceAuth.getCharacteristic(authUuid);
        if (this.authChar == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Init mCharAuth == null");
            err = "[ERROR] Amazfit util initializing failed! (mCharAuth is null)";
            DebugLog.log(err);
            return false;
        }

        // Built last, only after both services and all required characteristics were found.
        this.commandWriter = new PieceProfile(this.api);

        return true;
    }

    /**
     * Sends a reminder as one buffer: byte 11 followed by rb.toBytes(), split and written by
     * commandWriter with piece type 2. Returns false for a null builder, when commandWriter is
     * null, or when building or writing throws; the exception message is logged.
     */
    public boolean writeReminder(PacketBuilder rb) {
        if (rb != null) {
            try {
                ByteArrayOutputStream memoryBuffer = new ByteArrayOutputStream();
                memoryBuffer.write(11);
                memoryBuffer.write(rb.toBytes());
                byte[] buf = memoryBuffer.toByteArray();
                if (this.commandWriter != null) {
                    return this.commandWriter.writePieces(buf, (byte) 2);
                }
            } catch (Exception e) {
                AppUtils.logError("MiBandApi.MiBand2Util.WriteReminder exception:" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Writes one native alarm slot of the band (days: bit 0 Monday .. bit 6 Sunday, 0 = once).
     */
    public boolean writeAlarm(byte index, boolean enabled, boolean lazy, byte hour, byte minute, byte days) {
        byte[] data = {};
        return this.api.writeCharacteristic(controlPointChar, data);
    }

    /**
     * Registers a ButtonNotifyListener on buttonChar, which init leaves null when the band lacks
     * it. False means api is null or the enable call failed.
     */
    public boolean enableButtonNotify() {
        if (this.api == null) return false;

        return this.api.EnableCharacteristicNotification(buttonChar, new ButtonNotifyListener(this));
    }

    /**
     * An empty name or the literal "system" is replaced by AppUtils.getSystemCity() before
     * encoding.
     */
    public boolean setCityName(String cityName) {
        if (TextUtils.isEmpty(cityName) || cityName.equals("system")) {
            cityName = AppUtils.getSystemCity();
        }

        byte[] data;

        if (this.api.profile != null && AppUtils.parseVersion(this.api.profile.firmwareRevision) < AppUtils.parseVersion("")) {
            data = cityName.equals("") ? new byte[]{}
                    : cityName.equals("") ? new byte[]{}
                    : cityName.equals("") ? new byte[]{} : new byte[]{};
        } else {
            // getBytes() uses the platform default charset, so the payload length counts encoded
            // bytes, not characters. On UTF-8, "Zürich" gives 7 bytes and a 10-byte command.
            byte[] cityBytes = cityName.getBytes();

            data = new byte[3 + cityBytes.length];
            data[0] = 6;
            data[1] = 0x17;
            data[2] = 0;

            System.arraycopy(cityName.getBytes(), 0, data, 3, cityBytes.length);
        }

        // The reply is parsed as response type 3 and must pass isSuccess for 6. setWearMode,
        // setAlarmState and the non-Cor setDisplayOptions path check their replies the same way.
        DeviceResponse hmNotifyResponse = this.sendCommand(data, 3);
        return hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 6);
    }

    /**
     * Three fixed bytes followed by the mode and value bytes, five in total.
     */
    public boolean setWearMode(byte mode, byte value) {
        DeviceResponse hmNotifyResponse = this.sendCommand(new byte[]{6, 16, 0, mode, value}, 3);
        return hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 6);
    }

    /**
     * Delegates to sendFlagCommand with flag 2; setPairedFlag uses flag 1 the same way.
     */
    public boolean setAlwaysOn(boolean on) {
        return this.sendFlagCommand((byte) 2, on);
    }

    public boolean sendFlagCommand(byte flag, boolean enabled) {
        DeviceResponse hmNotifyResponse = this.sendCommand(new byte[]{}, 3);
        return hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 6);
    }

    public boolean setEnableConfig(boolean enabled) {
        DeviceResponse hmNotifyResponse = this.sendCommand(new byte[]{}, 3);
        return hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 6);
    }

    /**
     * Registers a LeParamsNotifyListener on leParamsChar. False when api is null or enabling
     * fails.
     */
    public boolean enableLeParamsNotify() {
        if (this.api == null) return false;

        return this.api.EnableCharacteristicNotification(leParamsChar, new LeParamsNotifyListener(this));
    }

    /**
     * Runs setLatency on api.workerExecutor, not on this object's executor, so a latency change
     * does not wait behind queued auth or sync tasks. The boolean result is dropped.
     */
    public void setLatencyAsync(final int variant) {
        this.api.workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                setLatency(variant);
            }
        });
    }

    /**
     * Decodes the connection parameters as four little-endian unsigned 16-bit values. For example,
     * bytes 27 00 31 00 00 00 F4 01 give 39, 49, 0 and 500, the tuple setLatency writes for 39.
     */
    public LatencyConfig readLatency() {
        byte[] data = this.api.readCharacteristic(leParamsChar);

        // Null and every length other than exactly 8 yield null, which setLatency treats as not
        // matching.
        if (data == null || data.length == 0 || data.length != 8) {
            return null;
        }
        // Masking each byte with 0xFF before shifting keeps it unsigned, so 0xF4 adds 244, not
        // -12.
        int conIntervalMin = (data[0] & 0xFF | (data[1] & 0xFF) << 8) & 0xFFFF;
        int conIntervalMax = (data[2] & 0xFF | (data[3] & 0xFF) << 8) & 0xFFFF;
        int conLatency = (data[4] & 0xFF | (data[5] & 0xFF) << 8) & 0xFFFF;
        int superTimeout = (data[6] & 0xFF | (data[7] & 0xFF) << 8) & 0xFFFF;

        return new LatencyConfig(conIntervalMin, conIntervalMax, conLatency, superTimeout, -1, -1);
    }

    /**
     * Marks latencyBusy, writes to leParamsChar, then blocks up to 8 s on the leParamsChar
     * monitor. The result reflects only whether the write was accepted, not whether the wait was
     * woken before the timeout.
     */
    public boolean writeLatencyParams(int conIntervalMin, int conIntervalMax, int conLatency, int superTimeout, int minCELen) {
        boolean success = true;

        this.latencyBusy = true;
        byte[] cmd = {};

        if (!this.api.writeCharacteristic(leParamsChar, cmd)) {
            this.latencyBusy = false;
            success = false;
        } else {
            // Object.wait needs the monitor held, otherwise it throws
            // IllegalMonitorStateException. The wait ends when something calls notify on
            // leParamsChar or after 8000 ms, and an interrupt is swallowed.
            synchronized (leParamsChar) {
                try {
                    leParamsChar.wait(8000);
                } catch (Exception e) {
                }
            }

            // Cleared on both the failed-write path and the waited path.
            this.latencyBusy = false;
        }

        return success;
    }

    /**
     * Reads the current parameters first and skips the write when they already match. 39 matches
     * any current minimum interval up to 60, 480 matches 460 to 500, and other values must be
     * equal. Asking for 480 while the band reports 470 returns true without writing; asking for
     * 480 at 39 writes 460, 500, 0, 500, 0.
     */
    public boolean setLatency(int latencyValue) {
        boolean success = false;
        LatencyConfig latencyInfo = readLatency();

        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("MiBandApi.SetLatencyValue:").append(latencyValue).append(" current latency: ").append(latencyInfo);
        Log.d("", infoBuilder.toString());

        boolean isSameLatency = false;
        // When readLatency returns null the values are never treated as the same, so a write is
        // attempted.
        if (latencyInfo != null) {
            int currentLatency = latencyInfo.conIntervalMin;
            if (latencyValue == 39) {
                isSameLatency = currentLatency <= 60;
            } else if (latencyValue == 480) {
                isSameLatency = currentLatency >= 460 && currentLatency <= 500;
            } else {
                isSameLatency = currentLatency == latencyValue;
            }
        }
        if (isSameLatency) {
            Log.d("", "MiBandApi.SetLatencyValue same latency");
            DebugLog.log("Set latency ignored (same latency)");
            return true;
        } else {
            Log.d("", "MiBandApi.SetLatencyValue in");

            if (latencyValue == 39) {
                success = writeLatencyParams(39, 49, 0, 500, 0);
            } else {
                if (latencyValue == 480) {
                    success = writeLatencyParams(460, 500, 0, 500, 0);
                } else {
                    // Zero or negative values write nothing and leave success false, which is
                    // logged as a failure.
                    if (latencyValue > 0) {
                        success = writeLatencyParams(latencyValue, latencyValue, 0, 500, 0);
                    }
                }
            }
        }

        DebugLog.log(success ? "Set latency ok" : "[ERROR] Set latency failed!");

        Log.d("", "MiBandApi.SetLatencyValue out");
        return success;
    }

    /**
     * Registers a BatteryNotifyListener on batteryChar. False when api is null or enabling fails.
     */
    public boolean enableBatteryNotify() {
        if (this.api == null) return false;

        return this.api.EnableCharacteristicNotification(batteryChar, new BatteryNotifyListener(this));
    }

    /**
     * Builds the 11-byte time value: year little-endian, month 1-12, day, hour, minute, second,
     * day of week, two zero bytes, then the time zone byte. A year of 0x07E8 becomes E8 07.
     */
    public boolean setDateTime(Calendar calendar) {
        short year = (short) calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January (0) is sent as 1.
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        byte day = (byte) calendar.get(Calendar.DATE);

        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) calendar.get(Calendar.MINUTE);
        byte second = (byte) calendar.get(Calendar.SECOND);

        // Uses getRawOffset, which excludes daylight saving, so the zone byte stays the same in
        // summer and winter.
        byte timeZone = (byte) AppUtils.toTimeZoneQuarters(calendar.getTimeZone().getRawOffset());
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the band receives 0 for Sunday
        // through 6 for Saturday.
        byte dayOfWeek = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);

        Log.d("", "MiBandApi.AmazfitUtil.SetDateTime year:" + year + ",month:" + month + ",day:" + day + ",hour:" + hour + ",min:" + minute
                + ",sec:" + second + "" + timeZone + ", raw:" + calendar.getTimeZone().getRawOffset() + ", dst:" + calendar.getTimeZone().getDSTSavings());

        byte[] data = new byte[11];
        data[0] = (byte) (year & 0xFF);
        data[1] = (byte) ((year >> 8) & 0xFF);
        data[2] = month;
        data[3] = day;
        data[4] = hour;
        data[5] = minute;
        data[6] = second;
        data[7] = dayOfWeek;
        data[8] = 0;
        data[9] = 0;
        data[10] = timeZone;

        return this.api.writeCharacteristic(dateTimeChar, data);
    }

    /**
     * The last byte keeps 2 and puts bit 0 of locationEnabled in bit 7: 1 gives 0x82 and 0 gives
     * 0x02. Higher bits shift past bit 7 and are dropped by the byte cast, so 3 also gives 0x82
     * and 2 gives 0x02.
     */
    public boolean setLocationEnabled(byte locationEnabled) {
        byte[] locationEnableData = new byte[]{
                UserDataType.LOCATION.getValue(),
                UserDataType.WRITE.getValue(),
                0,
                (byte) (2 | (locationEnabled << 7))};
        return api.writeCharacteristic(userInfoChar, locationEnableData);
    }

    public boolean setUserData(short birthYear, float height, byte gender, short weight, byte birthMonth, byte birthDay, int alarmHour) {
        short convertedHeight = (short) ((int) (height * 200.0F));
        byte[] data = {};

        return api.writeCharacteristic(userInfoChar, data);
    }

    /**
     * Reads the profile from MainService.settings, narrowing each value with a cast, and passes
     * MiBandApi.updateCounter as the alarmHour argument.
     */
    public boolean writeUserData() {
        short birthYear = (short) MainService.settings.userInfoYear;
        float height = MainService.settings.userInfoHeight;
        return setUserData(birthYear, height, (byte) MainService.settings.userInfoGender, (short) MainService.settings.userInfoWeight,
                (byte) MainService.settings.userInfoMonth, (byte) MainService.settings.userInfoDay, MiBandApi.updateCounter);
    }

    /**
     * Seven bytes: GOAL bit, WRITE, 0, then the goal as a 32-bit little-endian value, so 10000
     * (0x2710) is sent as 10 27 00 00. Written directly to userInfoChar with no reply check.
     */
    public boolean setStepGoal(int stepGoal) {
        byte[] data = new byte[7];
        data[0] = UserDataType.GOAL.getValue();
        data[1] = UserDataType.WRITE.getValue();
        data[2] = 0;
        data[3] = (byte) (stepGoal & 0xFF);
        data[4] = (byte) ((stepGoal >> 8) & 0xFF);
        data[5] = (byte) ((stepGoal >> 16) & 0xFF);
        data[6] = (byte) ((stepGoal >> 24) & 0xFF);

        return api.writeCharacteristic(userInfoChar, data);
    }

    /**
     * Only non-Cor models get the 8-byte form, whose fourth byte carries weekStart as 1 or 0.
     */
    public boolean setDisplayOptions(boolean weekStart, boolean useDefault, byte currentIndex, byte mainIndex, byte allIndex, byte miniIndex) {
        if (!(this.api.isCor() || this.api.isCor2())) {
            byte[] value = new byte[8];
            value[0] = 0x06;
            value[1] = 0x05;
            value[2] = 0x00;
            value[3] = (byte) (weekStart ? 0x01 : 0x00);
            // useDefault zeroes all four index bytes and ignores the passed indexes.
            if (useDefault) {
                value[4] = 0x00;
                value[5] = 0x00;
                value[6] = 0x00;
                value[7] = 0x00;
            } else {
                value[4] = currentIndex;
                value[5] = mainIndex;
                value[6] = allIndex;
                value[7] = miniIndex;
            }
            DeviceResponse hmNotifyResponse = this.sendCommand(value, 3);
            return hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 6);
        } else {
            DeviceResponse hmNotifyResponse = this.sendCommand(new byte[]{}, 3);
            return hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 6);
        }
    }

    /**
     * Always starts the list with the DIAL item enabled at position 0. The string is then parsed
     * with the newer item table for GTR, GTS and Cor2, or with the legacy table otherwise. Arc
     * models return false before parsing, and a failed parse returns false with nothing sent.
     */
    public boolean setDisplayItems(String items) {
        ArrayList<DisplayItem> itemList = new ArrayList<>();
        itemList.add(new DisplayItem(DisplayItem.LegacyItemType.DIAL.getCode(), 0, true));
        int length;
        boolean parsed;
        if (!(this.api.isGtr() || this.api.isGts()) && !this.api.isCor2()) {
            if (this.api.isArc()) {
                return false;
            }
            length = DisplayItem.LegacyItemType.values().length;
            parsed = DisplayItem.parseLegacyItems(itemList, items);
        } else {
            length = DisplayItem.ItemType.values().length;
            parsed = DisplayItem.parseItems(itemList, items);
        }
        if (!parsed) {
            return false;
        }
        // Two leading mask bytes, then one type byte per position, so every item index must be
        // below the table size or the write into data throws.
        length += 2;
        byte[] data = new byte[length];
        short enabledMask = 0;
        // Each enabled item sets the bit at its position in the mask, so enabled items at 0 and 3
        // give 0x0009. A later item with the same index overwrites the earlier type byte. The
        // compound |= narrows to short, so positions of 16 or more add no bit.
        for (int index = 0; index < itemList.size(); index++) {
            DisplayItem item = itemList.get(index);
            int position = item.getIndex();
            if (item.isEnabled()) {
                enabledMask |= 1 << position;
            }
            position += 2;
            data[position] = (byte) item.getType();
        }
        data[0] = (byte) (enabledMask & 0xFF);
        // The short is sign-extended on the shift, so & 0xFF keeps just bits 8 to 15 before 0x30
        // is merged in. Mask 0x0009 gives bytes 0x09 and 0x30.
        data[1] = (byte) (enabledMask >> 8 & 0xFF | 0x30);
        // Command byte 10 prefixes the payload; the reply is read as response type 1 and checked
        // with isSuccess for 10.
        byte[] command = new byte[length + 1];
        command[0] = 10;
        System.arraycopy(data, 0, command, 1, length);
        DeviceResponse hmNotifyResponse = this.sendCommand(command, 1);
        return hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 10);
    }

    /**
     * Builds zero, one or two shortcut entries. modeFirst puts type 4 (on GTR, GTS or Cor2) or 1
     * at position 0, and modeSecond puts type 2 there. modeThird sends both with type 2 first, and
     * any other nonzero mode sends both in the opposite order.
     */
    public boolean setShortcuts(int mode) {
        ArrayList<ShortcutEntry> entries = new ArrayList<>();
        int offset = 1;
        boolean isNewModel = this.api.isGtr() || this.api.isGts() || this.api.isCor2();
        if (mode != modeNone) {
            ShortcutEntry entry;
            if (mode == modeFirst) {
                entry = new ShortcutEntry(true, (byte) 0, isNewModel ? (byte) 4 : (byte) 1);
            } else if (mode == modeSecond) {
                entry = new ShortcutEntry(true, (byte) 0, (byte) 2);
            } else if (mode == modeThird) {
                entries.add(new ShortcutEntry(true, (byte) 0, (byte) 2));
                entry = new ShortcutEntry(true, (byte) 1, isNewModel ? (byte) 4 : (byte) 1);
            } else {
                entries.add(new ShortcutEntry(true, (byte) 0, isNewModel ? (byte) 4 : (byte) 1));
                entry = new ShortcutEntry(true, (byte) 1, (byte) 2);
            }
            entries.add(entry);
        }
        // One header byte 16 plus two bytes per entry, so modeNone sends just 16.
        byte[] data = new byte[entries.size() * 2 + 1];
        data[0] = 16;
        for (ShortcutEntry entry : entries) {
            // The low nibble holds the position and -128 sets bit 7 for enabled entries, so
            // modeFirst on a GTR gives 16, 0x80, 4. Written directly, without waiting for a reply.
            data[offset] = (byte) (entry.getPosition() & 0xF | (entry.isEnabled() ? -128 : 0));
            data[offset + 1] = entry.getType();
            offset += 2;
        }
        return this.api.writeCharacteristic(controlPointChar, data);
    }

    public boolean setPairedFlag(boolean paired) {
        return sendFlagCommand((byte) 0x01, paired);
    }

    public boolean writeControlPoint(boolean enable) {
        byte[] data = {};
        return this.api.writeCharacteristic(controlPointChar, data);
    }

    /**
     * Sends command 1 with dataType and the given time to activityDataChar: year little-endian,
     * month 1-12, day, hour, minute, second, and zone quarters from the raw offset.
     */
    public CalendarHolder readDateTime(Calendar calendar, byte dataType) {
        short year = (short) calendar.get(Calendar.YEAR);
        byte[] commandData = new byte[]{1, dataType, (byte) (year & 0xFF), (byte) ((year >> 8) & 0xFF),
                (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DATE),
                (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND),
                (byte) AppUtils.toTimeZoneQuarters(calendar.getTimeZone().getRawOffset())};

        activityResponse = null;
        DeviceResponse response = this.api.writeWithNotify(activityDataChar, commandData);
        // A valid reply has success code 1 and exactly 12 data bytes: a 32-bit little-endian
        // count, then year little-endian, month, day, hour, minute, second and a signed zone byte.
        // Anything else logs and returns null.
        if (response != null && response.isSuccess((byte) 1)) {
            byte[] data = response.getData();
            if (data != null && data.length == 12) {
                CalendarHolder holder = new CalendarHolder();
                holder.setCount(data[0] & 255 | (data[1] & 255) << 8 | (data[2] & 255) << 16 | (data[3] & 255) << 24);
                // The new calendar starts at the current time and only the six fields below are
                // replaced, so its milliseconds remain those of now.
                Calendar startTime = new GregorianCalendar();
                int startYear = data[4] & 255 | (data[5] & 255) << 8;
                int month = data[6] & 255;
                int day = data[7] & 255;
                int hour = data[8] & 255;
                int minute = data[9] & 255;
                int second = data[10] & 255;
                byte timeZone = data[11];
                startTime.set(Calendar.YEAR, startYear);
                startTime.set(Calendar.MONTH, month - 1);
                startTime.set(Calendar.DATE, day);
                startTime.set(Calendar.HOUR_OF_DAY, hour);
                startTime.set(Calendar.MINUTE, minute);
                startTime.set(Calendar.SECOND, second);
                startTime.setTimeZone(AppUtils.fromTimeZoneQuarters(timeZone));
                holder.setCalendar(startTime);
                return holder;
            } else {
                AppUtils.logError("data == null || data.length != 12");
                return null;
            }
        } else {
            AppUtils.logError("hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 1)");
            return null;
        }
    }

    /**
     * Registers a RealtimeStepsCallback on realtimeStepsChar; disableRealtimeStepsNotify undoes
     * it.
     */
    public boolean enableRealtimeStepsNotify() {
        if (this.api == null) return false;

        return this.api.EnableCharacteristicNotification(realtimeStepsChar, new RealtimeStepsCallback(this));
    }

    /**
     * Decodes a flag byte and a 32-bit little-endian step count, then optional 4-byte fields in
     * order. Distance comes when bit 0 is set, calories when bit 1 is set, and track id plus
     * record start when bits 2 and 3 are both set. Only the 5-byte minimum is checked, so the
     * buffer has to hold every field its flags announce.
     */
    public RealtimeSteps parseRealtimeSteps(byte[] data) {
        if (data != null && data.length >= 5) {
            int flags = data[0] & 255;
            int stepCount = data[1] & 255 | (data[2] & 255) << 8 | (data[3] & 255) << 16 | (data[4] & 255) << 24;
            RealtimeSteps steps = new RealtimeSteps(stepCount);
            int offset = 5;
            // Distance, when present, always sits at bytes 5 to 8 and moves the cursor to 9. Flags
            // 0x03 put calories at 9 to 12 in a 13-byte buffer.
            if ((flags & 1) == 1) {
                int distance = data[5] & 255 | (data[6] & 255) << 8 | (data[7] & 255) << 16 | (data[8] & 255) << 24;
                steps.setDistance(distance);
                offset = 9;
            }
            boolean hasCalories = ((flags >> 1) & 1) == 1;
            if (hasCalories) {
                int calories = data[offset] & 255 | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16 | (data[offset + 3] & 255) << 24;
                steps.setCalories(calories);
                offset += 4;
            }

            // Both bits are needed; with only one of them set no track fields are read.
            if (((flags >> 2) & 1) == 1 && ((flags >> 3) & 1) == 1) {
                steps.setTrackAvailable(true);
                int trackId = data[offset] & 255 | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16 | (data[offset + 3] & 255) << 24;
                steps.setTrackId(trackId);
                offset += 4;
                int recordBegin = data[offset] & 255 | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16 | (data[offset + 3] & 255) << 24;
                steps.setRecordBegin(recordBegin);
            }
            return steps;
        } else {
            AppUtils.logError("MiBandApi.AmazfitUtil.ParseRealtimeSteps bArr == null || bArr.length < 5");
            return null;
        }
    }

    /**
     * Decodes flags and the level at byte 1, then optional fields: status at byte 2 (bit 0),
     * charge start (bit 1) and charge end (bit 2) as 8 bytes each, and a final level byte (bit 3).
     * With flags 0x0F the start is at 3..10, the end at 11..18 and the last level at 19, 20 bytes
     * in all; only two are checked up front.
     */
    public BatteryInfo parseBatteryInfo(byte[] data) {
        if ((data == null) || (data.length < 2)) {
            AppUtils.logError("MiBandApi.AmazfitUtil.ParseBatteryInfo bArr == null || bArr.length < 2");
            return null;
        } else {
            BatteryInfo info = new BatteryInfo();
            byte flags = data[0];
            // The level is passed as a signed byte, so values above 127 arrive negative.
            info.setLevel(data[1]);
            boolean hasStatus = (flags & 1) == 1;
            boolean hasChargeStart = (flags >> 1 & 1) == 1;
            boolean hasChargeEnd = (flags >> 2 & 1) == 1;
            boolean hasChargeLevel = (flags >> 3 & 1) == 1;
            // The cursor begins after the status byte and drops back to 2 when there is no status.
            int index = 3;
            if (hasStatus) {
                info.setStatus(data[2]);
            } else {
                index = 2;
            }

            if (hasChargeStart) {
                Calendar chargeStart = new GregorianCalendar();
                // Each timestamp is year little-endian, then month 1-12 (shifted to Calendar's
                // 0-based month), day, hour, minute, second and a zone byte. The fields after the
                // year are read as signed bytes.
                chargeStart.set(Calendar.YEAR, data[index] & 255 | (data[index + 1] & 255) << 8);
                chargeStart.set(Calendar.MONTH, data[index + 2] - 1);
                chargeStart.set(Calendar.DATE, data[index + 3]);
                chargeStart.set(Calendar.HOUR_OF_DAY, data[index + 4]);
                chargeStart.set(Calendar.MINUTE, data[index + 5]);
                chargeStart.set(Calendar.SECOND, data[index + 6]);
                chargeStart.setTimeZone(AppUtils.fromTimeZoneQuarters(data[index + 7]));
                info.setLastCharge(chargeStart);
                index += 8;
            }

            if (hasChargeEnd) {
                Calendar chargeEnd = new GregorianCalendar();
                chargeEnd.set(Calendar.YEAR, (data[index + 1] & 255) << 8 | data[index] & 255);
                chargeEnd.set(Calendar.MONTH, data[index + 2] - 1);
                chargeEnd.set(Calendar.DATE, data[index + 3]);
                chargeEnd.set(Calendar.HOUR_OF_DAY, data[index + 4]);
                chargeEnd.set(Calendar.MINUTE, data[index + 5]);
                chargeEnd.set(Calendar.SECOND, data[index + 6]);
                chargeEnd.setTimeZone(AppUtils.fromTimeZoneQuarters(data[index + 7]));
                index += 8;
                info.setLastChargeFull(chargeEnd);
            }

            if (!hasChargeLevel) {
                return info;
            } else {
                info.setLastChargeLevel(data[index] & 255);
                return info;
            }
        }
    }

    /**
     * Chooses between two reply layouts by firmware: up to 1872 the reply starts with a 16-bit
     * flag word, otherwise with a version byte. With no profile the newer layout is used. Returns
     * null when the reply fails its success check for 13 or is too short.
     */
    public ConfigStore readFeatureConfig() {
        ConfigStore config = null;
        if (this.api.profile != null && AppUtils.parseVersion(this.api.profile.firmwareRevision) <= 1872) {
            DeviceResponse hmNotifyResponse = this.sendCommand(new byte[]{}, 1);
            if (hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 13)) {
                byte[] data = hmNotifyResponse.getData();
                if (data != null && data.length >= 3) {
                    config = new ConfigStore();
                    // Old layout: bit 0 main, bit 1 secondary, bits 2-4 duration, bit 5 auto, bits
                    // 6-7 level, bits 8-9 mode. 0x0125 gives main on, secondary off, duration 1,
                    // auto on, level 0, mode 1.
                    short value = (short) (data[0] & 255 | (data[1] & 255) << 8);
                    config.setMainEnabled((value & 1) == 1);
                    config.setSecondaryEnabled((value >> 1 & 1) == 1);
                    config.setDuration(value >> 2 & 7);
                    config.setAutoEnabled((value >> 5 & 1) == 1);
                    config.setLevel(value >> 6 & 3);
                    config.setMode(value >> 8 & 3);
                    // Byte 2 holds the count of flag bytes that follow; each has its index in the
                    // low nibble and a flag in bit 4. Their presence is not checked against the
                    // reply length.
                    int count = data[2] & 255;
                    if (count > 0) {
                        ArrayList<ConfigStore.IndexedFlag> flags = new ArrayList<>(count);

                        for (int index = 0; index < count; index++) {
                            byte item = data[index + 3];
                            flags.add(new ConfigStore.IndexedFlag(item & 15, (item >> 4 & 1) == 1));
                        }

                        config.setIndexedFlags(flags);
                    }
                }
            }
            return config;
        }

        DeviceResponse localCommand = this.sendCommand(new byte[]{}, 1);
        if (localCommand != null && localCommand.isSuccess((byte) 13)) {
            byte[] data = localCommand.getData();
            if (data != null && data.length >= 5) {
                config = new ConfigStore();
                // New layout: the version byte decides which extra fields exist. The flag word
                // moves to bytes 1-2, with auto in bit 2, level in bits 3-6 and mode in bits 7-8.
                int version = data[0] & 0xFF;
                short value = (short) (data[1] & 0xFF | (data[2] & 0xFF) << 8);
                config.setMainEnabled((value & 1) == 1);
                config.setSecondaryEnabled((value >> 1 & 1) == 1);
                config.setAutoEnabled((value >> 2 & 1) == 1);
                config.setLevel(value >> 3 & 15);
                config.setMode(value >> 7 & 3);
                // From version 2 on, bits 9-12 carry alert, sound, mute and fast, and bits 13-15
                // the style. The short's sign extension does not matter because each value is
                // masked.
                if (version >= 2) {
                    config.setAlertEnabled((value >> 9 & 1) == 1);
                    config.setSoundEnabled((value >> 10 & 1) == 1);
                    config.setMuteEnabled((value >> 11 & 1) == 1);
                    config.setFastEnabled((value >> 12 & 1) == 1);
                    config.setStyle(value >> 13 & 7);
                }

                config.setDuration(data[3] & 0xFF);
                // Version 3 adds byte 4, pushing the count from byte 4 to byte 5. The indexed
                // flags follow the count as in the old layout.
                int index = 5;
                if (version >= 3) {
                    config.setExtraValue(data[4] & 0xFF);
                } else {
                    index = 4;
                }

                int start = index + 1;
                int count = data[index] & 0xFF;
                if (count > 0) {
                    ArrayList<ConfigStore.IndexedFlag> flags = new ArrayList<>(count);

                    for (int item = 0; item < count; item++) {
                        byte flag = data[start + item];
                        flags.add(new ConfigStore.IndexedFlag(flag & 15, ((flag >> 4) & 1) == 1));
                    }

                    config.setIndexedFlags(flags);
                }
            }
        }

        return config;
    }

    /**
     * Sends the stored device key in an 18-byte command: 1 and 0 followed by the 16 key bytes. A
     * key that does not convert to exactly 16 bytes fails before anything is written. Only the
     * write result is returned; authKnock waits for the reply later.
     */
    public boolean pairWithNoResponse() {
        AppUtils.logInfo("MiBandApi.AmazfitUtil.PairWithNoResponse");
        DebugLog.log("Pair with no response...");

        byte[] secretKey = AppUtils.getKeyBytes(MiBandApi.deviceKey);
        if ((secretKey == null) || (secretKey.length != 16)) {
            AppUtils.logError("MiBandApi.AmazfitUtil.PairWithNoResponse wrong key");
            DebugLog.log("[ERROR] Pair with no response failed! (wrong key)");
            return false;
        } else {
            // authResponse is cleared before the write so authKnock waits for this command's reply
            // instead of reusing an earlier one.
            this.authResponse = null;
            byte[] cmd = new byte[18];
            cmd[0] = 1;
            cmd[1] = 0;
            System.arraycopy(secretKey, 0, cmd, 2, 16);

            this.authResponse = null;
            boolean ret = this.api.writeCharacteristic(authChar, cmd);
            DebugLog.log(ret ? "Pair with no response ok" : "[ERROR] Pair with no response failed!");
            return ret;
        }
    }

    /**
     * Runs the handshake in order. It enables auth notifications; for an unpaired band it then
     * sends the key, calls onAuthKnock and waits for the knock reply. Then come authWithKey,
     * onTestAuthOk and disabling the notification. Failure paths return false with the
     * notification still enabled; isTest only silences the toast and log when authWithKey fails.
     */
    public boolean auth(boolean isPaired, boolean isTest) {
        Log.d("", "MiBandApi.AmazfitUtil Auth isPaired=" + isPaired + ", isTest=" + isTest);
        DebugLog.log("Auth... (isPaired=" + isPaired + ", isTest=" + isTest + ")");

        if (!this.api.EnableCharacteristicNotification(authChar, new AuthNotifyListener(this))) {
            AppUtils.logError("MiBandApi.AmazfitUtil.Auth !EnableCharacteristicNotification mCharAuth");
            DebugLog.log("[ERROR] Auth failed! (auth notify failed)");
            return false;
        }

        DebugLog.log("Enable auth notify ok");

        if (!isPaired) {
            if (!this.pairWithNoResponse()) {
                AppUtils.logError("MiBandApi.AmazfitUtil.Auth !PairWithNoResponse");
                return false;
            }

            this.api.onAuthKnock();

            if (this.authKnock()) {
                AppUtils.logInfo("MiBandApi.AmazfitUtil.Auth knock success");
            } else {
                AppUtils.logError("MiBandApi.AmazfitUtil.Auth !AuthKnock");
                api.onPairFailed();
                return false;
            }
        }

        // Paired bands skip straight here, which is how checkOldPair tests an existing pairing.
        if (!this.authWithKey()) {
            if (!isTest) {
                AppUtils.showToast(MainService.context, MainService.context.getString(R.string.auth_error), Toast.LENGTH_SHORT);
                AppUtils.logError("MiBandApi.AmazfitUtil.Auth !AuthWithKey");
            }
            return false;
        } else {
            Log.d("", "MiBandApi.AmazfitUtil.Auth AuthWithKey success");
            api.onTestAuthOk();

            // A failed disable is only logged; the method still returns true.
            if (this.disableAuthNotify()) {
                DebugLog.log("Disable auth notify ok");
            } else {
                DebugLog.log("[ERROR] Disable auth notify failed!");
            }

            return true;
        }
    }

    public boolean queryStatus(boolean checkStatus) {
        DeviceResponse res = sendCommand(new byte[]{}, 3);
        return res != null && res.isSuccess((byte) 6);
    }

    /**
     * Builds the flag byte from mode, adding 0x80 for measureEnabled and 0x40 for sleepAssist, so
     * mode 1 with both gives 0xC1. An interval of 0 is sent as 0x80, and intervalDisabled sends 0
     * instead of any interval.
     */
    public boolean setHeartRateMonitor(byte mode, boolean measureEnabled, boolean sleepAssist, byte interval, byte startHour, byte endHour, boolean intervalDisabled) {
        if (measureEnabled) {
            mode = (byte) (mode | 128);
        }

        byte flags;
        if (sleepAssist) {
            flags = (byte) (mode | 64);
        } else {
            flags = mode;
        }

        byte measureInterval = interval == 0 ? (byte) -128 : interval;

        // Five bytes starting with 2, read as response type 1 and accepted on isSuccess for 2.
        DeviceResponse res = this.sendCommand(new byte[]{2, (byte) (flags & 255), startHour, endHour, intervalDisabled ? (byte) 0 : measureInterval}, 1);
        return res != null && res.isSuccess((byte) 2);
    }

    /**
     * Eight bytes: three fixed, the enabled flag as 1 or 0, then the start and end hour and
     * minute.
     */
    public boolean setAlarmState(boolean enabled, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        byte[] data = new byte[]{6, 12, 0, (byte) (enabled ? 1 : 0), startHour, startMinute, endHour, endMinute};
        DeviceResponse res = this.sendCommand(data, 3);
        return res != null && res.isSuccess((byte) 6);
    }

    /**
     * Resets the sync state and sample lists and enables both activity notifications, with
     * listeners that share one flag. It then writes 2 to activityDataChar and waits. Finally it
     * disables both notifications and checks activityResponse for success code 2 under response
     * type 1.
     */
    public boolean startActivitySync() {
        String err;

        syncStatus = -1;
        syncCounter = 0;
        this.activitySamples = new ArrayList<>();
        this.activitySamples2 = new ArrayList<>();

        AtomicBoolean received = new AtomicBoolean(false);

        if (!this.api.EnableCharacteristicNotification(activityDataChar, new ActivityControlListener(this, received))) {
            err = "MiBandApi.AmazfitUtil.StartSyncActivityData !EnableCharacteristicNotification mCharActivityData";
            AppUtils.logError(err);

            return false;
        } else if (!this.api.EnableCharacteristicNotification(activityData2Char, new ActivityDataListener(this, received))) {
            // Only the first notification is enabled at this point, so only it is turned off.
            this.api.DisableCharacteristicNotification(activityDataChar);
            err = "MiBandApi.AmazfitUtil.StartSyncActivityData !EnableCharacteristicNotification mCharActivityData2";

            AppUtils.logError(err);
            return false;
        } else {
            byte[] activityDataValue = {2};
            this.activityResponse = null;

            if (!this.api.writeCharacteristic(activityDataChar, activityDataValue)) {
                err = "MiBandApi.AmazfitUtil.StartSyncActivityData !WriteCharacteristic";
                AppUtils.logError(err);

                return false;
            } else {
                // The loop sets the flag and waits up to 20 s. It repeats only if the flag is
                // false again after a wait, so each clearing by the code that received the flag
                // extends the sync by another wait, and one quiet wait ends it. A reply already
                // stored skips the loop.
                if (this.activityResponse == null) {
                    // Keep waiting while the listeners report new data
                    while (!received.get()) {
                        received.set(true);
                        AppUtils.waitOn(activityDataChar, 20000);
                    }
                }

                // Both notifications are turned off in reverse order of enabling, before the reply
                // is parsed.
                this.api.DisableCharacteristicNotification(activityData2Char);

                this.api.DisableCharacteristicNotification(activityDataChar);

                DeviceResponse hmNotifyResponse = DeviceResponse.parse(activityResponse, 1);

                if (hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 2)) {
                    return true;
                } else {
                    err = "MiBandApi.AmazfitUtil.StartSyncActivityData hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 2)";
                    AppUtils.logError(err);

                    return false;
                }
            }
        }
    }

    /**
     * Same protocol as startActivitySync, with a HeartRateDataListener on the second
     * characteristic and hrSamples as the fresh list. syncStatus and syncCounter are not reset
     * here.
     */
    public boolean startHrSync() {
        String err;
        AtomicBoolean received = new AtomicBoolean(false);
        this.hrSamples = new ArrayList<>();

        if (!this.api.EnableCharacteristicNotification(this.activityDataChar, new ActivityControlListener(this, received))) {
            err = "MiBandApi.AmazfitUtil.StartSyncActivityHrData !EnableCharacteristicNotification mCharActivityData";
            AppUtils.logError(err);
            return false;
        }

        if (!this.api.EnableCharacteristicNotification(activityData2Char, new HeartRateDataListener(this, received))) {
            this.api.DisableCharacteristicNotification(activityDataChar);
            err = "MiBandApi.AmazfitUtil.StartSyncActivityHrData !EnableCharacteristicNotification mCharActivityData2";
            AppUtils.logError(err);
            return false;
        }

        byte[] hrValue = {2};
        this.activityResponse = null;
        if (!this.api.writeCharacteristic(activityDataChar, hrValue)) {
            err = "MiBandApi.AmazfitUtil.StartSyncActivityHrData !WriteCharacteristic";
            AppUtils.logError(err);
            return false;
        }

        if (this.activityResponse == null) {
            while (!received.get()) {
                received.set(true);
                AppUtils.waitOn(activityDataChar, 20000);
            }
        }

        this.api.DisableCharacteristicNotification(activityData2Char);
        this.api.DisableCharacteristicNotification(activityDataChar);

        DeviceResponse hmNotifyResponse = DeviceResponse.parse(activityResponse, 1);
        if (hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) 2)) {
            return true;
        } else {
            err = "MiBandApi.AmazfitUtil.StartSyncActivityHrData hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 2)";
            AppUtils.logError(err);
            return false;
        }
    }

    /**
     * Accepts only a success reply for 3 whose data is exactly 13 bytes starting with 1.
     */
    public boolean testAuth() {
        String err;

        DeviceResponse hmNotifyResponse = this.sendCommand(new byte[]{}, 1);
        if (hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 3)) {
            err = "MiBandApi.AmazfitUtil.TestAuth hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 3)";
            AppUtils.logError(err);
            return false;
        } else {
            byte[] data = hmNotifyResponse.getData();
            if (data == null || data.length != 13 || data[0] != 1) {
                err = "MiBandApi.AmazfitUtil.TestAuth data == null || data.length != 13 || data[0] != (byte) 1";
                AppUtils.logError(err);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Turns off auth notifications; auth and authWithExtraKey call it after a successful
     * handshake.
     */
    public boolean disableAuthNotify() {
        return api.DisableCharacteristicNotification(authChar);
    }

    /**
     * Counterpart of enableRealtimeStepsNotify. False when api is null.
     */
    public boolean disableRealtimeStepsNotify() {
        if (this.api == null) {
            return false;
        }
        return this.api.DisableCharacteristicNotification(realtimeStepsChar);
    }

    /**
     * Waits up to 15 s on authChar for the reply to pairWithNoResponse unless it already arrived,
     * then requires success code 1 under response type 1.
     */
    public boolean authKnock() {
        DebugLog.log("Auth knock...");

        if (authResponse == null) {
            AppUtils.waitOn(authChar, 15000);
        }
        DeviceResponse res = DeviceResponse.parse(authResponse, 1);

        boolean isSuccess = res != null && res.isSuccess((byte) 1);
        DebugLog.log(isSuccess ? "Auth knock ok" : "[ERROR] Auth knock failed!");
        return isSuccess;
    }

    /**
     * Requests a 16-byte challenge (success code 2), encrypts it with the 16-byte device key and
     * hands the 16-byte result to doAuth. Each wrong length or failed reply logs and returns
     * false.
     */
    public boolean authWithKey() {
        Log.d("", "MiBandApi.AmazfitUtil.AuthWithKey");

        String err;

        DeviceResponse hmNotifyResponse = this.writeAuthCommand(new byte[]{});
        if (hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 2)) {
            err = "MiBandApi.AmazfitUtil.AuthWithKey hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 2)";
            AppUtils.logError(err);
            DebugLog.log("[ERROR] Auth with key failed (notify response failed)");
            return false;
        }
        byte[] data = hmNotifyResponse.getData();
        if (data == null || data.length != 16) {
            err = "MiBandApi.AmazfitUtil.AuthWithKey wrong data from device";
            AppUtils.logError(err);
            DebugLog.log("[ERROR] Auth with key failed (wrong data from device)");
            return false;
        }

        // The key is fetched again here, so a paired band whose stored key no longer converts to
        // 16 bytes fails at this step.
        byte[] secretKey = AppUtils.getKeyBytes(MiBandApi.deviceKey);
        if ((secretKey == null) || (secretKey.length != 16)) {
            AppUtils.logError("MiBandApi.AmazfitUtil.AuthWithKey wrong key");
            DebugLog.log("[ERROR] Auth with key failed (wrong key)");
            return false;
        } else {
            byte[] encodedData = AppUtils.encrypt(data, secretKey);
            if (encodedData == null || encodedData.length != 16) {
                AppUtils.logError("MiBandApi.AmazfitUtil.AuthWithKey wrong chip from local encrypt");
                DebugLog.log("[ERROR] Auth with key failed (wrong chip from local encrypt)");
                return false;
            }

            DebugLog.log("Auth with key ok");
            return doAuth(encodedData);
        }
    }

    /**
     * Sends the challenge answer as 3, 0 and the 16 encrypted bytes; the band must reply with
     * success code 3.
     */
    public final boolean doAuth(byte[] encodedData) {
        byte[] bArr = new byte[18];
        bArr[0] = (byte) 3;
        bArr[1] = (byte) 0;
        System.arraycopy(encodedData, 0, bArr, 2, 16);
        DeviceResponse res = writeAuthCommand(bArr);

        if (res != null && res.isSuccess((byte) 3)) {
            DebugLog.log("Do auth ok");
            return true;
        }
        AppUtils.logError("MiBandApi.AmazfitUtil.DoAuth hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 3)");
        DebugLog.log("[ERROR] Do auth failed! (notify response failed)");
        return false;
    }

    /**
     * Shared by every auth step: clears authResponse, writes, waits up to 15 s unless a reply
     * arrived during the write, and parses the reply as response type 1. A refused write returns
     * null without waiting.
     */
    public final DeviceResponse writeAuthCommand(byte[] bArr) {
        authResponse = null;

        boolean isSentAuthCommand = api.writeCharacteristic(authChar, bArr);
        if (!isSentAuthCommand) {
            AppUtils.logError("MiBandApi.AmazfitUtil.WriteAuthCommand !WriteCharacteristic");
            DebugLog.log("[ERROR] Write auth command failed! (write failed)");
            return null;
        }

        if (authResponse == null) {
            AppUtils.waitOn(authChar, 15000);
        }
        return DeviceResponse.parse(authResponse, 1);
    }

    /**
     * Authenticates with a 32-character hex key. The key comes from the first line of a text file
     * on external storage, or from settings.pump when the file is missing, unreadable or its line
     * is not 32 characters. The 16 decoded bytes encrypt the band's challenge, checkAuthResult
     * sends the answer, and its status must be 1. Outcomes are reported through toasts, logs,
     * onTestAuthOk and disabling auth notifications, since nothing is returned.
     */
    public final void authWithExtraKey() {
        String key = "";

        try {
            File root = Environment.getExternalStorageDirectory();
            File f = new File(root + "/amazfitmaster/key_extra_auth.txt");
            if (f.exists()) {
                // try-with-resources closes the reader. An empty file makes readLine return null,
                // which the check below sends to the settings fallback.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
                    key = reader.readLine();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A key of any length other than 32 falls back to the stored setting, which must also be
        // 32 characters or a toast asks for a key.
        if ((key == null) || (key.length() != 32)) {
            key = MainService.settings.pump;
        }

        if (key.length() != 32) {
            AppUtils.showToastRes(MainService.context, R.string.need_key, Toast.LENGTH_LONG);
            return;
        }
        if (!api.EnableCharacteristicNotification(authChar, new AuthNotifyListener(this))) {
            AppUtils.logError("MiBandApi.MiBand2Util.AuthWithKeyExtra !EnableCharacteristicNotification mCharAuth");
            DebugLog.log("[ERROR] Auth failed! (auth notify failed)");
            return;
        }
        DebugLog.log("Enable auth notify ok");

        // 32 hex digits decode to 16 bytes; the checks below reject any other result.
        byte[] encodedKey = AppUtils.hexToBytes(key);
        Log.d("", "encodedKey length=" + (encodedKey == null ? 0 : encodedKey.length));

        if (encodedKey == null) {
            AppUtils.logError("encodedKey == null");
            return;
        }

        if (encodedKey.length != 16) {
            AppUtils.logError("encodedKey.length != 16");
            return;
        }

        // result stays 0 unless every step succeeds, so any missing or wrongly sized challenge or
        // cipher ends in the error toast.
        int result = 0;
        byte[] cryptResponse = readEncryptedKey();

        if (cryptResponse != null) {
            if (cryptResponse.length == 16) {
                byte[] res;
                res = AppUtils.encrypt(cryptResponse, encodedKey);

                if (res != null && res.length == 16) {
                    result = checkAuthResult(res);
                }
            }
        }

        if (result != 1) {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.auth_error_extra), Toast.LENGTH_SHORT);
            AppUtils.logError("result != 1");
            return;
        }
        Log.d("", "MiBandApi.MiBand2Util.Auth AuthWithKey success");

        api.onTestAuthOk();
        if (this.disableAuthNotify()) {
            DebugLog.log("Disable auth notify ok");
        } else {
            DebugLog.log("[ERROR] Disable auth notify failed!");
        }
    }

    /**
     * Writes the challenge request up to twice and returns the data of the first reply whose
     * success check for -126 (0x82 as a signed byte) passes, or null after two failures. The
     * caller checks the length.
     */
    public byte[] readEncryptedKey() {
        DeviceResponse hmNotifyResponse = this.writeAuthCommand(new byte[]{});
        if (hmNotifyResponse != null && hmNotifyResponse.isSuccess((byte) -126)) {
            return hmNotifyResponse.getData();
        }

        DeviceResponse hmNotifyResponse2 = this.writeAuthCommand(new byte[]{});
        if (hmNotifyResponse2 != null && hmNotifyResponse2.isSuccess((byte) -126)) {
            return hmNotifyResponse2.getData();
        }

        return null;
    }

    /**
     * Sends 0x83, 0 and the 16 encrypted bytes and returns the reply's status, or 0 when there is
     * no reply. authWithExtraKey treats only 1 as success.
     */
    public final int checkAuthResult(byte[] encryptedData) {
        byte[] result = new byte[18];
        result[0] = (byte) 0x83;
        result[1] = (byte) 0;
        System.arraycopy(encryptedData, 0, result, 2, 16);
        DeviceResponse response = writeAuthCommand(result);

        if (response == null) {
            return 0;
        }
        return response.getStatus();
    }

    /**
     * Synchronizing on this serializes every control-point command, so two callers never share
     * controlResponse or swap listeners mid-command. Each call registers a fresh ByteArrayTarget,
     * clears controlResponse and writes. It waits up to 5 s unless a reply already arrived, then
     * disables the notification and parses with the caller's response type.
     */
    public DeviceResponse sendCommand(byte[] command, int responseType) {
        synchronized (this) {
            boolean notifyEnabled = api.EnableCharacteristicNotification(controlPointChar, new ByteArrayTarget(this));
            if (!notifyEnabled) {
                return null;
            }

            // Cleared after the listener is in place and before the write, so a reply left over
            // from an earlier command cannot be parsed as this one's.
            this.controlResponse = null;

            boolean written = this.api.writeCharacteristic(controlPointChar, command);
            if (written) {
                if (controlResponse == null) {
                    AppUtils.waitOn(controlPointChar, 5000);
                }
                api.DisableCharacteristicNotification(controlPointChar);
                return DeviceResponse.parse(controlResponse, responseType);
            }

            // A refused write returns null and leaves the control-point notification enabled.
            return null;
        }
    }

    /**
     * Queues a MiBandSyncRunnable with the callback on the executor. Before init there is no
     * executor, so the request is only logged and nothing is queued.
     */
    public void runActivityDataSync(Runnable callback) {
        Log.d("", "MiBandApi.AmazfitUtil RunActivityDataSyncRunnable");
        if (executor == null) {
            AppUtils.logError("MiBandApi.AmazfitUtil.RunActivityDataSyncRunnable mExecutorService == null");
        } else {
            executor.execute(new MiBandSyncRunnable(this.api, callback));
        }
    }

    /**
     * startHour is an int sent as two little-endian bytes, so 9 becomes 09 00. Then come the start
     * minute, end hour and minute, and five day bytes, twelve bytes in all, accepted on success
     * code 8 under response type 1.
     */
    public boolean setSedentaryConfig(boolean enabled, int startHour, byte startMinute, byte endHour, byte endMinute, byte day1, byte day2, byte day3, byte day4, byte day5) {
        DeviceResponse localCommand = sendCommand(new byte[]{8, (byte) (enabled ? 0x01 : 0x00), (byte) (startHour & 0xFF), (byte) ((startHour >> 8) & 0xFF), startMinute, endHour, endMinute, day1, day2, day3, day4, day5}, 1);
        if (localCommand == null || !localCommand.isSuccess((byte) 8)) {
            AppUtils.logError("MiBandApi.AmazfitUtil.SetSedentaryConfig hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 8)");
            return false;
        }
        return true;
    }

    /**
     * Queues authentication on the executor; extra-firmware devices use authWithExtraKey.
     * Otherwise, when isPaired is 0, checkOldPair first tries an existing pairing and full pairing
     * runs only if that fails. Any other isPaired value runs auth as already paired.
     */
    public void runAuth() {
        Log.d("", "MiBandApi.AmazfitUtil RunAuthRunnable is_paired=" + MainService.settings.isPaired);

        String err;
        if (executor == null) {
            err = "MiBandApi.AmazfitUtil.RunAuthRunnable mExecutorService == null";
            AppUtils.logError(err);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (MainService.deviceManager.hasExtraFirmware()) {
                    runExtraKeyAuth(AmazfitUtil.this);
                } else {
                    if (MainService.settings.isPaired == 0) {
                        if (!checkOldPair()) {
                            AppUtils.logInfo("MiBandApi.AmazfitUtil RunAuthRunnable CheckOldPair == false call Auth");
                            auth(false, false);
                        }
                    } else {
                        Log.d("", "MiBandApi.AmazfitUtil RunAuthRunnable is_paired == 0 call Auth");
                        auth(true, false);
                    }
                }
            }
        });
    }

    /**
     * Runs auth as paired and in test mode, so no key is sent and a failure shows no toast.
     */
    public boolean checkOldPair() {
        AppUtils.logInfo("MiBandApi.AmazfitUtil CheckOldPair");

        boolean status = auth(true, true);

        AppUtils.logInfo("MiBandApi.AmazfitUtil CheckOldPair status=" + (!status ? "false" : "true"));
        return status;
    }

    /**
     * Checks api, Bluetooth, the connection and the executor in that order, logging and returning
     * at the first failure. Only then is testAuth queued, reporting through onTestAuthOk or
     * onTestAuthFailed.
     */
    public void runTestAuth() {
        Log.d("", "MiBandApi.AmazfitUtil.RunTestAuthRunnable");
        String err;

        if (this.api == null) {
            err = "MiBandApi.AmazfitUtil.RunTestAuthRunnable mMiBandApi == null";
            AppUtils.logError(err);
            return;
        } else if (!this.api.isBluetoothEnabled()) {
            err = "MiBandApi.AmazfitUtil.RunTestAuthRunnable !mMiBandApi.IsBluetoothEnabled()";
            AppUtils.logError(err);
            return;
        } else if (!this.api.isConnected()) {
            err = "MiBandApi.AmazfitUtil.RunTestAuthRunnable !mMiBandApi.IsConnected()";
            AppUtils.logError(err);
            return;
        } else if (executor == null) {
            err = "MiBandApi.AmazfitUtil.RunTestAuthRunnable mExecutorService == null";
            AppUtils.logError(err);
            return;
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (testAuth()) {
                        AppUtils.logInfo("MiBandApi.AmazfitUtil.RunTestAuthRunnable call OnTestAuthOk");
                        api.onTestAuthOk();
                    } else {
                        api.onTestAuthFailed();
                    }
                }
            });
        }
    }

    /**
     * Sends weather as a sequence of commandWriter pieces of type 1, stopping at the first failed
     * write. The order is current conditions (2), forecast (1), a time zone id for GTR, GTS and
     * Cor2, and an air quality piece (4). The time zone id follows once more for every model, and
     * that write decides the result.
     */
    public boolean writeWeather(ForecastSummary summary) {
        if (this.api == null) {
            AppUtils.logError("AmazfitUtil.WriteWeather mMiBandApi == null");
            return false;
        }
        if (this.commandWriter == null) {
            AppUtils.logError("AmazfitUtil.WriteWeather mPieceProfile == null");
            return false;
        }
        Log.d("", "MiBandApi.AmazfitUtil.WriteWeather size=" + summary.days.size());

        // summary.timestamp is in seconds, hence * 1000L. The offset includes daylight saving at
        // that instant, and integer division keeps whole hours, so +5:30 gives 5 hours and 20
        // quarters.
        int timeZoneHours = SimpleTimeZone.getDefault().getOffset(summary.timestamp * 1000L) / (1000 * 60 * 60);
        byte condition = DataUpdater.toConditionCode(summary.weatherId, summary.iconId);
        // Encoded with the platform default charset and followed by a 0 byte in each piece that
        // carries it.
        byte[] cityNameBytes = summary.cityName.getBytes();

        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        boolean result;
        try {
            outputBuffer.write(2);
            // The timestamp is written as its low four bytes, little-endian, in every piece that
            // carries it.
            outputBuffer.write((byte) (summary.timestamp & 0xFF));
            outputBuffer.write((byte) ((summary.timestamp >> 8) & 0xFF));
            outputBuffer.write((byte) ((summary.timestamp >> 16) & 0xFF));
            outputBuffer.write((byte) ((summary.timestamp >> 24) & 0xFF));
            int timeZoneQuarters = timeZoneHours * 4;
            outputBuffer.write((byte) timeZoneQuarters);
            outputBuffer.write(condition);
            outputBuffer.write((byte) summary.temperature);
            outputBuffer.write(cityNameBytes);
            outputBuffer.write(0);

            byte[] cmd = outputBuffer.toByteArray();
            if (!commandWriter.writePieces(cmd, (byte) 1)) {
                return false;
            }

            // The count is the forecast days plus one for the entry written from the summary's own
            // high and low right after it.
            byte dayCount = (byte) (summary.days.size() + 1);
            ByteArrayOutputStream forecastBuffer = new ByteArrayOutputStream();
            forecastBuffer.write(1);
            forecastBuffer.write((byte) (summary.timestamp & 0xFF));
            forecastBuffer.write((byte) ((summary.timestamp >> 8) & 0xFF));
            forecastBuffer.write((byte) ((summary.timestamp >> 16) & 0xFF));
            forecastBuffer.write((byte) ((summary.timestamp >> 24) & 0xFF));
            forecastBuffer.write(timeZoneQuarters);
            forecastBuffer.write(dayCount);
            forecastBuffer.write(condition);
            forecastBuffer.write(condition);
            forecastBuffer.write((byte) summary.highTemperature);
            forecastBuffer.write((byte) summary.lowTemperature);
            forecastBuffer.write(cityNameBytes);
            forecastBuffer.write(0);

            // Each day adds its condition twice, its high and low as bytes, and its description
            // ended by a 0 byte.
            for (ForecastDay forecastDay : summary.days) {
                byte dayCondition = DataUpdater.toConditionCode(forecastDay.weatherId, forecastDay.iconId);
                forecastBuffer.write(dayCondition);
                forecastBuffer.write(dayCondition);
                forecastBuffer.write((byte) forecastDay.highTemperature);
                forecastBuffer.write((byte) forecastDay.lowTemperature);
                forecastBuffer.write(forecastDay.description.getBytes());
                forecastBuffer.write(0);
            }

            byte[] forecastCmd = forecastBuffer.toByteArray();
            if (!commandWriter.writePieces(forecastCmd, (byte) 1)) {
                return false;
            }

            if (this.api.isGtr() || this.api.isGts() || this.api.isCor2()) {
                byte[] tzIdBytes = summary.timeZoneId.getBytes();
                int tzIdLength = tzIdBytes.length;
                byte[] tzCmd = new byte[tzIdLength + 2];
                tzCmd[0] = 8;
                System.arraycopy(tzIdBytes, 0, tzCmd, 1, tzIdLength);
                tzCmd[tzIdLength + 1] = 0;
                if (!commandWriter.writePieces(tzCmd, (byte) 1)) {
                    return false;
                }
            }

            // With weatherCurrentTemp set to 1 the real AQI goes out as 16-bit little-endian.
            // Otherwise a piece of the same 9-byte length is sent, all zeros after the 4.
            if (MainService.settings.weatherCurrentTemp == 1) {
                ByteArrayOutputStream aqiBuffer = new ByteArrayOutputStream();
                aqiBuffer.write(4);
                aqiBuffer.write((byte) (summary.timestamp & 0xFF));
                aqiBuffer.write((byte) ((summary.timestamp >> 8) & 0xFF));
                aqiBuffer.write((byte) ((summary.timestamp >> 16) & 0xFF));
                aqiBuffer.write((byte) ((summary.timestamp >> 24) & 0xFF));
                aqiBuffer.write(timeZoneQuarters);
                aqiBuffer.write((byte) (summary.aqi & 0xFF));
                aqiBuffer.write((byte) ((summary.aqi >> 8) & 0xFF));
                aqiBuffer.write(0);
                byte[] aqiCmd = aqiBuffer.toByteArray();
                if (!commandWriter.writePieces(aqiCmd, (byte) 1)) {
                    return false;
                }
            } else {
                ByteArrayOutputStream aqiBuffer = new ByteArrayOutputStream();
                aqiBuffer.write(4);
                aqiBuffer.write(0);
                aqiBuffer.write(0);
                aqiBuffer.write(0);
                aqiBuffer.write(0);
                aqiBuffer.write(0);
                aqiBuffer.write(0);
                aqiBuffer.write(0);
                aqiBuffer.write(0);
                byte[] aqiCmd = aqiBuffer.toByteArray();
                if (!commandWriter.writePieces(aqiCmd, (byte) 1)) {
                    return false;
                }
            }

            // Sent for every model as the last piece; its write result becomes the method's
            // result.
            byte[] tzIdBytes = summary.timeZoneId.getBytes();
            int tzIdLength = tzIdBytes.length;
            byte[] tzCmd = new byte[tzIdLength + 2];
            tzCmd[0] = 8;
            System.arraycopy(tzIdBytes, 0, tzCmd, 1, tzIdLength);
            tzCmd[tzIdLength + 1] = 0;
            result = commandWriter.writePieces(tzCmd, (byte) 1);
        } catch (IOException e) {
            return false;
        }

        if (!result) {
            return false;
        }
        return true;
    }
}
