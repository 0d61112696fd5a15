package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.weight.WeightChooseProfile;
import evmero.amazfitmaster.weight.WeightFragment;
import evmero.amazfitmaster.widgets.WeightWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * The weight profile rules (guest and main profile, picking a profile by weight, body composition
 * from a profile and the impedance) and, as WeightApi.weightUtil, the scale's measurement link.
 */
public class MeasurementHelper {
    /**
     * Profile of readings no profile claimed. No stored profile has this id (they start at 1);
     * WeightChooseProfile moves such readings to a profile.
     */
    public static int guestProfileId = 0;
    /**
     * With the auto profile on, a reading belongs to the profile whose last weight is at most this
     * many kg away.
     */
    public static float profileWeightRange = 3.0f;

    /**
     * The scale's service and characteristics. Nothing in the project assigns them, so init finds
     * no service and the link stops there.
     */
    public static UUID serviceUuid;
    public static UUID measurementUuid;
    public static UUID historyUuid;
    public static UUID timeUuid;
    public static UUID configUuid;
    /**
     * Command prefixes of the config (unit) and history characteristics; not given in the project.
     */
    public static byte[] unitCommand;
    public static byte[] historyCountCommand;
    public static byte[] historyStartCommand;
    public static byte[] historyStopCommand;
    public static int responseTimeout = 5000;

    public WeightApi api;
    public BluetoothGattCharacteristic measurementChar;
    public BluetoothGattCharacteristic historyChar;
    public BluetoothGattCharacteristic timeChar;
    public BluetoothGattCharacteristic configChar;
    /**
     * The last notification of the history characteristic, set by ByteArrayHolder, which then
     * signals responseLock.
     */
    public byte[] response;
    public final Object responseLock = new Object();

    // ---------------------------------------------------------------- profiles

    /**
     * Picks the profile a new reading belongs to. With the auto profile off it is the main profile.
     * With it on, a single profile takes every reading; otherwise the one profile whose last weight
     * is within profileWeightRange. No match, or more than one, gives the guest profile.
     */
    public static int fromWeight(float weightKg) {
        if (MainService.settings == null)
            return guestProfileId;

        if (MainService.settings.weightAutoProfile != 1)
            return MainService.settings.weightMainProfile;

        ArrayList<ProfileItem> profiles = ProfileRepository.getProfiles();
        if (profiles == null || profiles.size() == 0)
            return guestProfileId;
        if (profiles.size() == 1)
            return profiles.get(0).id;

        int profileId = guestProfileId;
        int matches = 0;
        for (int i = 0; i < profiles.size(); i++) {
            Measurement last = WeightDB.getLastRowByProfile(profiles.get(i).id);
            if (last != null && Math.abs(last.weight - weightKg) <= profileWeightRange) {
                profileId = profiles.get(i).id;
                matches++;
            }
        }

        Log.d("MBM", "MeasurementHelper.fromWeight weight=" + weightKg + ", matches=" + matches);
        return matches == 1 ? profileId : guestProfileId;
    }

    /**
     * Age in whole years at the given time (epoch seconds) for the profile's birthday.
     */
    public static int getAge(ProfileItem profile, int time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        int age = calendar.get(Calendar.YEAR) - profile.year;
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < profile.month || (month == profile.month && calendar.get(Calendar.DAY_OF_MONTH) < profile.day))
            age--;
        return age < 1 ? 1 : age;
    }

    /**
     * Fills the body composition of a reading and its level limits from the profile (height, age
     * at the reading, gender) and the reading's weight and impedance (ohm). Fat-free mass comes
     * from the impedance index height^2 / impedance; water, bone and muscle are shares of it.
     * BMR follows Mifflin-St Jeor, the fat limits Gallagher's ranges by age, BMI the WHO limits.
     */
    public static void fillBodyComposition(ProfileItem profile, Measurement measurement) {
        boolean male = profile.gender == 0;
        float weight = measurement.weight;
        float height = profile.height;
        float impedance = measurement.impedance;
        int age = getAge(profile, measurement.time);

        // BMI
        float heightM = height / 100.0f;
        measurement.bmi = weight / (heightM * heightM);
        measurement.bmiP0 = 18.5f;
        measurement.bmiP1 = 25.0f;
        measurement.bmiP2 = 30.0f;

        // fat-free mass and fat rate
        float index = height * height / impedance;
        float fatFree;
        if (male)
            fatFree = 0.65f * index + 0.26f * weight + 0.02f * impedance - 10.68f;
        else
            fatFree = 0.69f * index + 0.17f * weight + 0.02f * impedance - 9.53f;
        fatFree = clamp(fatFree, weight * 0.25f, weight * 0.95f);

        measurement.fatRate = (weight - fatFree) / weight * 100.0f;
        // very low below the essential fat, then the low, normal and above-average tops
        float essential = male ? 5.0f : 13.0f;
        if (age < 40) {
            setFatLimits(measurement, essential, male ? 8.0f : 21.0f, male ? 20.0f : 33.0f, male ? 25.0f : 39.0f);
        } else if (age < 60) {
            setFatLimits(measurement, essential, male ? 11.0f : 23.0f, male ? 22.0f : 34.0f, male ? 28.0f : 40.0f);
        } else {
            setFatLimits(measurement, essential, male ? 13.0f : 24.0f, male ? 25.0f : 36.0f, male ? 30.0f : 42.0f);
        }

        // body water: 73 % of the fat-free mass
        measurement.moisture = fatFree * 0.73f / weight * 100.0f;
        measurement.moistureP0 = male ? 55.0f : 45.0f;
        measurement.moistureP1 = male ? 65.0f : 60.0f;

        // bone mass: 5 % of the fat-free mass; its reference grows with the weight
        measurement.boneMass = fatFree * 0.05f;
        float boneReference;
        if (male)
            boneReference = weight < 60 ? 2.5f : (weight < 75 ? 2.9f : 3.2f);
        else
            boneReference = weight < 45 ? 1.8f : (weight < 60 ? 2.2f : 2.5f);
        measurement.boneMassP0 = boneReference - 0.1f;
        measurement.boneMassP1 = boneReference + 0.1f;

        // muscle: the fat-free mass without the bones; its range depends on the height
        measurement.muscle = fatFree - measurement.boneMass;
        if (male) {
            measurement.muscleP0 = height < 160 ? 38.5f : (height < 170 ? 44.0f : 49.4f);
            measurement.muscleP1 = height < 160 ? 46.5f : (height < 170 ? 52.4f : 59.4f);
        } else {
            measurement.muscleP0 = height < 150 ? 29.1f : (height < 160 ? 32.9f : 36.5f);
            measurement.muscleP1 = height < 150 ? 34.7f : (height < 160 ? 37.5f : 42.5f);
        }

        // visceral fat level (1..59) estimated from BMI and age: up to 9 normal, 10-14 high
        float visceral = male ? 0.6f * measurement.bmi + 0.14f * age - 10.0f
                : 0.5f * measurement.bmi + 0.1f * age - 8.0f;
        measurement.visceralFat = Math.round(clamp(visceral, 1, 59));
        measurement.visceralFatP0 = 10;
        measurement.visceralFatP1 = 15;

        // basal metabolic rate; the goal is the reference kcal per kg for the age
        measurement.bmr = Math.round(10.0f * weight + 6.25f * height - 5.0f * age + (male ? 5.0f : -161.0f));
        float perKg;
        if (age < 18)
            perKg = male ? 27.0f : 25.3f;
        else if (age < 30)
            perKg = male ? 24.0f : 22.1f;
        else if (age < 50)
            perKg = male ? 22.3f : 21.7f;
        else
            perKg = male ? 21.5f : 20.7f;
        measurement.bmrP0 = Math.round(perKg * weight);
    }

    public static void setFatLimits(Measurement measurement, float p0, float p1, float p2, float p3) {
        measurement.fatRateP0 = p0;
        measurement.fatRateP1 = p1;
        measurement.fatRateP2 = p2;
        measurement.fatRateP3 = p3;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Runs after readings were stored, changed or deleted, or the main profile changed (the list
     * may be null). Reloads the weight screen, the home texts and the weight widget, and opens
     * WeightChooseProfile when a reading went to the guest profile.
     */
    public static void onMeasurementsChanged(ArrayList<Measurement> list) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeightFragment.loadMeasurements();
                HomeFragment.updateTexts();
            }
        });

        if (MainService.context == null)
            return;

        WeightWidget.requestWeightUpdate(MainService.context);

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).profile == guestProfileId) {
                    openChooseProfile();
                    break;
                }
            }
        }
    }

    public static void openChooseProfile() {
        Intent intent = new Intent(MainService.context, WeightChooseProfile.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainService.context.startActivity(intent);
    }

    /**
     * Called when the weight screen is built: connects the paired scale and asks for a profile
     * for guest readings still stored.
     */
    public static void initialize() {
        MainService.connectDeviceIfNeeded();

        if (MainService.context != null && WeightDB.getLastRowByProfile(guestProfileId) != null)
            openChooseProfile();
    }

    // ---------------------------------------------------------------- scale link

    /**
     * Finds the scale's characteristics on the connected link and subscribes to the history
     * notifications. Returns false when any of them is missing.
     */
    public boolean init(WeightApi weightApi) {
        api = weightApi;
        if (api.bluetoothGatt == null)
            return false;

        BluetoothGattService service = api.bluetoothGatt.getService(serviceUuid);
        if (service == null) {
            AppUtils.log("MeasurementHelper.init service == null");
            return false;
        }

        measurementChar = service.getCharacteristic(measurementUuid);
        historyChar = service.getCharacteristic(historyUuid);
        timeChar = service.getCharacteristic(timeUuid);
        configChar = service.getCharacteristic(configUuid);
        if (measurementChar == null || historyChar == null || timeChar == null || configChar == null) {
            AppUtils.log("MeasurementHelper.init characteristic == null");
            return false;
        }

        return api.EnableCharacteristicNotification(historyChar, new ByteArrayHolder(this));
    }

    /**
     * Sets the unit the scale shows: 0 kg, 1 lbs.
     */
    public void setMode(byte unit) {
        api.writeCharacteristic(configChar, join(unitCommand, new byte[]{unit}));
    }

    /**
     * Sets the scale clock (date-time: year little-endian, month 1-12, day, hour, minute, second,
     * day of week 1 = Monday, fractions, adjust reason).
     */
    public void setTime(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        byte[] value = new byte[]{
                (byte) (year & 0xff), (byte) ((year >> 8) & 0xff),
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND),
                (byte) dayOfWeek, 0, 0};
        api.writeCharacteristic(timeChar, value);
    }

    /**
     * Runs the history sync (WeightSyncRunnable) on the calling thread.
     */
    public void syncMeasurements(Runnable onComplete) {
        new WeightSyncRunnable(api, onComplete).run();
    }

    /**
     * Number of stored readings newer than time (epoch seconds); 0 when the scale does not answer.
     */
    public int countRecordsSince(int time) {
        byte[] answer = request(join(historyCountCommand, AppUtils.intToBytes(time)));
        if (answer == null || answer.length < 3)
            return 0;
        return (answer[1] & 0xff) | ((answer[2] & 0xff) << 8);
    }

    /**
     * Reads up to count readings newer than time, one notification each, then ends the transfer.
     */
    public ArrayList<ScaleReading> getRecordsSince(int time, int count) {
        ArrayList<ScaleReading> list = new ArrayList<>();
        synchronized (responseLock) {
            response = null;
            if (api.writeCharacteristic(historyChar, join(historyStartCommand, AppUtils.intToBytes(time)))) {
                for (int i = 0; i < count; i++) {
                    if (response == null)
                        AppUtils.waitOn(responseLock, responseTimeout);
                    if (response == null)
                        break;
                    ScaleReading reading = parseReading(response);
                    response = null;
                    if (reading != null)
                        list.add(reading);
                }
            }
        }
        api.writeCharacteristic(historyChar, historyStopCommand);
        return list;
    }

    /**
     * Writes a history command and waits for its answer; null on a failed write or a timeout.
     */
    public byte[] request(byte[] command) {
        synchronized (responseLock) {
            response = null;
            if (!api.writeCharacteristic(historyChar, command))
                return null;
            if (response == null)
                AppUtils.waitOn(responseLock, responseTimeout);
            return response;
        }
    }

    /**
     * Parses one reading (a measurement indication or a history record): flags (ScaleReading
     * FLAG_UNITS unit type, FLAG_STABLE stable, FLAG_IMPEDANCE impedance present, FLAG_FINISHED finished), the
     * weight in 1/100 of the unit (16 bit little-endian), the date-time (year 16 bit, month, day,
     * hour, minute, second) and, with FLAG_IMPEDANCE, the impedance (16 bit). Null when too short.
     */
    public static ScaleReading parseReading(byte[] data) {
        if (data == null || data.length < 10)
            return null;

        int flags = data[0] & 0xff;
        float value = ((data[1] & 0xff) | ((data[2] & 0xff) << 8)) / 100.0f;

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set((data[3] & 0xff) | ((data[4] & 0xff) << 8), (data[5] & 0xff) - 1, data[6] & 0xff,
                data[7] & 0xff, data[8] & 0xff, data[9] & 0xff);
        int time = (int) (calendar.getTimeInMillis() / 1000);

        ScaleReading reading = new ScaleReading(flags & ScaleReading.FLAG_UNITS, value, time,
                (flags & ScaleReading.FLAG_STABLE) != 0, (flags & ScaleReading.FLAG_FINISHED) != 0);
        if ((flags & ScaleReading.FLAG_IMPEDANCE) != 0 && data.length >= 12)
            reading.setImpedance((data[10] & 0xff) | ((data[11] & 0xff) << 8));
        return reading;
    }

    public static byte[] join(byte[] prefix, byte[] suffix) {
        byte[] result = new byte[prefix.length + suffix.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(suffix, 0, result, prefix.length, suffix.length);
        return result;
    }
}
