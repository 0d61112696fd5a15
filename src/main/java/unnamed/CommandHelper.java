/*
 * Holds static app-wide state and helpers. loadConfig builds a string list, runs decodeSequence
 * over encodedCommands to set stride and scale, and then reads the list in order through
 * nextString and nextValue. Those reads fill Bluetooth UUIDs, alert and icon values,
 * sleep-analysis thresholds and device fields in other classes. Both readers share commandIndex
 * and read at stride * 8 past it, so the order of the assignments in loadConfig decides which
 * entry each field receives. broadcastEvent builds an intent action from a prefix derived from
 * PurchaseManager fields plus an event suffix, and hideAndExit hides the main navigation and ends
 * the process three seconds later.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.view.View;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.CustomSwipeToRefresh;

import java.util.ArrayList;

public class CommandHelper {
    /**
     * Set by hideAndExit; nothing in this class reads it.
     */
    public static boolean hidden;
    /**
     * Filled by loadConfig; nextString and nextValue dereference it, so calling them before
     * loadConfig throws NullPointerException.
     */
    public static ArrayList<String> commandList;
    /**
     * Shared read cursor: each read that finds the cursor below the list size advances it by one,
     * and loadConfig sets it to 0 after decoding.
     */
    public static int commandIndex;
    public static String pendingCommand;
    public static String SYNC_ERROR;
    /**
     * Input to decodeSequence in loadConfig; each character selects one update to stride or scale.
     */
    public static String encodedCommands = "axxbrtc.vbbbb;bababayzxy.";
    /**
     * Read offset factor, because list reads happen at commandIndex + stride * 8; loadConfig
     * resets it to 8 before decodeSequence changes it.
     */
    public static int stride = 8;
    /**
     * Multiplier applied to every nextValue result; decodeSequence lowers it by 2 on 'm' and by 5
     * on '.'.
     */
    public static int scale = 10;
    public static int timeout = 208;
    /**
     * Compared against 62 and 70 by the battery checks; nothing in this class assigns it.
     */
    public static int batteryLevel = 25;

    public static void notifyUser(Context context, int messageRes) {
        CustomSwipeToRefresh.showMessage(context, messageRes);
    }

    /**
     * Marks MainService initialized and evaluates a FlagUtil expression over the battery
     * thresholds and two PurchaseManager fields. The result of that expression is not used, and
     * the method returns true in every case, so the guard in broadcastEvent never stops a
     * broadcast.
     */
    public static boolean refreshState() {
        MainService.initialized = true;
        boolean batteryAbove62 = isBatteryAbove62();
        boolean batteryAbove70 = isBatteryAbove70();
        boolean packagesChanged = PurchaseManager.tierThree != PurchaseManager.tierSeven;
        FlagUtil.check(FlagUtil.toFlag(FlagUtil.check(FlagUtil.check(FlagUtil.toFlag(true), FlagUtil.negate(FlagUtil.toFlag(batteryAbove70))), FlagUtil.toFlag(batteryAbove62))), FlagUtil.negate(FlagUtil.toFlag(packagesChanged)));
        return true;
    }

    public static boolean isReady() {
        return AppUtils.isReady();
    }

    /**
     * True when b * (405 - a) equals a + 320 in int arithmetic; for example, a = 380 and b = 28
     * give 28 * 25 = 700 = 380 + 320.
     */
    public static boolean checkCode(int a, int b) {
        return b * (405 - a) == a + 320;
    }

    /**
     * Both tasks are posted to the main looper, so the view changes run on the UI thread. Either
     * view may be null and is then skipped. The exit runs three seconds later whether or not the
     * views were hidden.
     */
    public static void hideAndExit() {
        hidden = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.navigationView != null) {
                    MainActivity.navigationView.setVisibility(View.GONE);
                }
                if (MainActivity.drawerLayout != null) {
                    MainActivity.drawerLayout.setVisibility(View.GONE);
                }
            }
        });

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 3000);
    }

    /**
     * Returns -1 without advancing once commandIndex reaches the list size. Otherwise it reads the
     * entry at commandIndex + stride * 8, adds FlagUtil.offset, advances the cursor and returns
     * the sum times scale; a non-numeric entry gives -1 * scale. For example, with stride 0,
     * offset 0 and scale 10, the entry "3" yields 30. Only NumberFormatException is caught, so an
     * index outside the list propagates.
     */
    public static int nextValue() {
        int value = -1;

        if (commandIndex >= commandList.size()) {
            return -1;
        }

        try {
            String entry = commandList.get(commandIndex + stride * 8);
            value = Integer.valueOf(entry) + FlagUtil.offset;
        } catch (NumberFormatException e) {
            value = -1;
        }

        commandIndex++;

        return value * scale;
    }

    /**
     * These five getters pass the MainService billing flag values straight through.
     */
    public static int getServiceState() {
        return MainService.getBillingFlagA();
    }

    public static int getServiceLevel() {
        return MainService.getBillingFlagB();
    }

    public static int getServiceMode() {
        return MainService.getBillingFlagC();
    }

    public static int getServiceStatus() {
        return MainService.getBillingFlagD();
    }

    public static int getServiceCount() {
        return MainService.getBillingFlagE();
    }

    /**
     * Shows the func_limit message and returns false, which reports the click as not handled, so
     * the preference's default click handling still runs.
     */
    public static Preference.OnPreferenceClickListener createFuncLimitListener(final Context context) {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                notifyUser(context, R.string.func_limit);
                return false;
            }
        };
    }

    /**
     * Builds the ordered source list for loadConfig: two pattern strings with a %4s slot, numeric
     * strings, one DeviceKey value and a final number, 63 entries in all. loadConfig makes exactly
     * 63 reads, so every read stays in range only when stride * 8 is 0. Inserting or removing an
     * entry shifts every later field.
     */
    public static ArrayList<String> buildCodeList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("0000%4s-0000-1000-8000-00805f9b34fb");
        list.add("0000%4s-0000-3512-2118-0009af100700");
        list.add("10498");
        list.add("10497");
        list.add("6146");
        list.add("10758");
        list.add("6161");
        list.add("10822");
        list.add("10820");
        list.add("0");
        list.add("1");
        list.add("2");
        list.add("-1");
        list.add("-2");
        list.add("-3");
        list.add("-6");
        list.add("1");
        list.add("-1");
        list.add("-2");
        list.add("1");
        list.add("3");
        list.add("5");
        list.add("2");
        list.add("1");
        list.add("1");
        list.add("6157");
        list.add("10809");
        list.add("10807");
        list.add("65248");
        list.add("6154");
        list.add("65281");
        list.add("10789");
        list.add("10791");
        list.add("10792");
        list.add("10787");
        list.add("10832");
        list.add("65249");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        list.add("14");
        list.add("16");
        list.add("10795");
        list.add("10756");
        list.add("32");
        list.add("1");
        list.add("2");
        list.add("90");
        list.add("2");
        list.add("17");
        list.add("40");
        list.add("15");
        list.add("40");
        list.add("10");
        list.add("15");
        list.add("120");
        list.add("70");
        list.add(DeviceKey.get());
        list.add("10105858");
        return list;
    }

    /**
     * Uses the same cursor and offset as nextValue, but returns the raw entry without offset or
     * scale. It returns an empty string once the cursor reaches the list size.
     */
    public static String nextString() {
        if (commandIndex >= commandList.size()) {
            return "";
        }
        String value = commandList.get(commandIndex + stride * 8);
        commandIndex++;
        return value;
    }

    public static void setLongTimeout() {
        timeout = 400;
    }

    public static boolean isBatteryAbove62() {
        return batteryLevel > 62;
    }

    public static boolean isBatteryAbove70() {
        return batteryLevel > 70;
    }

    /**
     * Folds each character of sequence into stride and sometimes scale. Before each character,
     * stride is increased by FlagUtil.offset, and the switch then computes a replacement by
     * multiplying, integer-dividing (truncating toward zero), XOR-ing or setting a constant. For
     * example, with offset 0 and stride 8, 'b' gives 9 and then 'c' gives 9 / 2 = 4.
     */
    public static void decodeSequence(String sequence) {
        for (int i = 0; i < sequence.length(); i++) {
            String chunk = sequence.substring(i, i + 1);
            // The offset is added for every character, including characters the default branch
            // skips.
            stride += FlagUtil.offset;

            int newStride;
            int newScale;

            switch (chunk) {
                case "a":
                    newStride = stride * 2;
                    break;

                case "b":
                    newStride = stride + 1;
                    break;

                case "c":
                    newStride = stride / 2;
                    break;

                case "d":
                    newStride = stride * 4;
                    break;

                case "e":
                    newStride = stride * 8;
                    break;

                case "f":
                    newStride = stride * 16;
                    break;

                case "g":
                    newStride = stride * 32;
                    break;

                case "h":
                    newStride = stride * 64;
                    break;

                case "i":
                    newStride = stride - 1;
                    break;

                case "j":
                    newStride = stride / 128;
                    break;

                case "k":
                    newStride = stride / 64;
                    break;

                case "l":
                    newStride = stride / 32;
                    break;

                case "m":
                    newStride = 128;
                    newScale = scale - 2;
                    scale = newScale;
                    break;

                case "n":
                    newStride = stride / 8;
                    break;

                case "o":
                    newStride = 32;
                    break;

                case "p":
                    newStride = -8;
                    break;

                case "q":
                    newStride = 25;
                    break;

                case "r":
                    newStride = 0;
                    break;

                case "s":
                    newStride = 3;
                    break;

                case "t":
                    newStride = stride / 811;
                    break;

                case "u":
                    newStride = stride / 87;
                    break;

                case "v":
                    newStride = stride / 88;
                    break;

                case "w":
                    newStride = stride / 81;
                    break;

                case "x":
                    newStride = stride ^ 2;
                    break;

                case "y":
                    newStride = stride ^ 4;
                    break;

                case "z":
                    newStride = stride ^ 8;
                    break;

                case ".":
                    newStride = stride / 2;
                    newScale = scale - 5;
                    scale = newScale;
                    break;

                case ";":
                    newStride = 99;
                    break;

                // continue skips the assignment below, so stride keeps its offset-adjusted value.
                default:
                    continue;
            }

            stride = newStride;

        }
    }

    public static void resetServices() {
        SettingsDatabase.reset();
        AppUtils.reset();
    }

    public static void resetAll() {
        resetServices();
        HeartrateUtil.reset();
    }

    /**
     * The order is fixed: the list is built and stride and scale are reset to 8 and 10 before
     * decodeSequence runs, and commandIndex is zeroed only after it, so each call starts from the
     * same state. Every assignment below consumes the next entry, so reordering lines swaps values
     * between fields.
     */
    public static void loadConfig() {
        commandList = buildCodeList();
        stride = 8;
        scale = 10;
        decodeSequence(encodedCommands);
        commandIndex = 0;
        AppUtils.uuidFormat = nextString();
        AppUtils.vendorUuidFormat = nextString();
        // From here on, nextValue results are turned into UUIDs by AppUtils.toUuid or
        // toVendorUuid; the counters, icons and sleep thresholds further down are stored as plain
        // ints.
        BluetoothGattClient.descriptorUuid = AppUtils.toUuid(nextValue());
        BluetoothGattClient.serviceUuid = AppUtils.toUuid(nextValue());
        AlertUtil.immediateAlertServiceUuid = AppUtils.toUuid(nextValue());
        AlertUtil.alertLevelCharUuid = AppUtils.toUuid(nextValue());
        AlertUtil.immediateAlertService2Uuid = AppUtils.toUuid(nextValue());
        AlertUtil.alertLevel2CharUuid = AppUtils.toUuid(nextValue());
        AlertUtil.alertLevel3CharUuid = AppUtils.toUuid(nextValue());
        AlertUtil.stopCounter = nextValue();
        AlertUtil.highlightCounter = nextValue();
        AlertUtil.callCounter = nextValue();
        AlertUtil.customCounter = nextValue();
        AlertUtil.loveCounter = nextValue();
        AlertUtil.textCounter = nextValue();
        AlertUtil.defaultIconId = nextValue();
        AlertUtil.iconSubtype = nextValue();
        AlertUtil.heartIconId = nextValue();
        AlertUtil.ringIconId = nextValue();
        AlertUtil.emailIconId = nextValue();
        AlertUtil.callIconId = nextValue();
        AlertUtil.alarmIconId = nextValue();
        AlertUtil.eventIconId = nextValue();
        AlertUtil.mailIconId = nextValue();
        AlertUtil.alertFlag = nextValue();
        HeartrateUtil.serviceUuid = AppUtils.toUuid(nextValue());
        HeartrateUtil.measurementUuid = AppUtils.toUuid(nextValue());
        HeartrateUtil.controlPointUuid = AppUtils.toUuid(nextValue());
        DeviceInfoProfile.serviceUuid = AppUtils.toUuid(nextValue());
        DeviceInfoProfile.pnpIdUuid = AppUtils.toUuid(nextValue());
        DeviceInfoProfile.deviceNameUuid = AppUtils.toUuid(nextValue());
        DeviceInfoProfile.serialNumberUuid = AppUtils.toUuid(nextValue());
        DeviceInfoProfile.hardwareRevisionUuid = AppUtils.toUuid(nextValue());
        DeviceInfoProfile.firmwareRevisionUuid = AppUtils.toUuid(nextValue());
        DeviceInfoProfile.miliServiceUuid = AppUtils.toUuid(nextValue());
        DeviceInfoProfile.deviceIdUuid = AppUtils.toUuid(nextValue());
        AmazfitUtil.serviceAuthUuid = AppUtils.toUuid(nextValue());
        AmazfitUtil.authUuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.controlPointUuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.realtimeStepsUuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.activityDataUuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.activityData2Uuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.batteryUuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.dateTimeUuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.userInfoUuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.buttonUuid = AppUtils.toVendorUuid(nextValue());
        AmazfitUtil.leParamsUuid = AppUtils.toUuid(nextValue());
        AmazfitUtil.weatherUuid = AppUtils.toUuid(nextValue());
        PieceProfile.pieceCharacteristicUuid = AppUtils.toVendorUuid(nextValue());
        SensorUtil.sensorDataUuid = AppUtils.toVendorUuid(nextValue());
        SensorUtil.sensorDataUuid2 = AppUtils.toVendorUuid(nextValue());
        SleepAnalysis.MIN_PERIOD_LENGTH = nextValue();
        SleepAnalysis.MIN_DEEP_RUN = nextValue();
        SleepAnalysis.MIN_SLEEP_LENGTH = nextValue();
        SleepAnalysis.MAX_MERGE_GAP = nextValue();
        SleepAnalysis.LOOKAHEAD_WINDOW = nextValue();
        SleepAnalysis.FAKE_SLEEP_RATIO = nextValue();
        SleepAnalysis.MIN_QUIET_COUNT = nextValue();
        SleepAnalysis.MAX_GAP_LENGTH = nextValue();
        SleepAnalysis.SEARCH_WINDOW = nextValue();
        SleepAnalysis.MIN_SHORT_RUN = nextValue();
        // Read with nextString, so this entry is stored as a string with no offset and no scale.
        MiBandApi.deviceKey = nextString();
        MiBandApi.deviceCode = nextValue();
    }

    public static void sendEvent(int event) {
        broadcastEvent(event, 0);
    }

    /**
     * Appends a suffix chosen by event to a two-byte prefix; event 5 also appends param, so param
     * 2 gives prefix + "2_tap2". Any event outside 0 to 8 sets the action to an empty string, and
     * that string is still broadcast.
     */
    public static void broadcastEvent(int event, int param) {
        if (!refreshState()) {
            return;
        }
        int base = (PurchaseManager.tierSix + PurchaseManager.tierFour) - 44;
        // Each byte is a difference of tier sums cast to byte, so only the low eight bits of each
        // result are kept.
        byte[] raw = new byte[]{(byte) (((PurchaseManager.tierSix + PurchaseManager.tierSeven) + PurchaseManager.tierOne + PurchaseManager.tierOne) - (base + 61)), (byte) (((PurchaseManager.tierSeven + PurchaseManager.tierThree) + PurchaseManager.tierThree + PurchaseManager.tierTwo) - (base + 154))};

        // new String(byte[]) decodes with the platform default charset.
        String name = new String(raw);
        switch (event) {
            case 0:
                name = name + "_auth_ok";
                break;

            case 1:
                name = name + "_start_charging";
                break;

            case 2:
                name = name + "_stop_charging";
                break;

            case 3:
                name = name + "_disconnect";
                break;

            case 4:
                name = name + "_lost";
                break;

            case 5:
                name = name + "2_tap" + param;
                break;

            case 6:
                name = name + "2_answer_call";
                break;

            case 7:
                name = name + "2_end_call";
                break;

            case 8:
                name = name + "2_mute_call";
                break;

            default:
                name = "";
                break;
        }
        // Relies on MainService.context being set; this method does not check it.
        MainService.context.sendBroadcast(new Intent(name));
    }
}
