package unnamed;

import android.util.Log;

/**
 * Receives the scale's live measurement indications. A finished reading is stored for the
 * profile its weight belongs to, like the readings of the history sync.
 */
public class IndicationsEnabledCallback implements ByteArrayCallback
{
    public final MeasurementHelper weightUtil;

    public IndicationsEnabledCallback(MeasurementHelper weightUtil)
    {
        this.weightUtil = weightUtil;
    }

    @Override
    public void onBytes(byte[] value)
    {
        ScaleReading reading = MeasurementHelper.parseReading(value);
        if (reading == null)
            return;
        Log.d("MBM", "WeightApi.IndicationsEnabledCallback " + reading.toString());
        if (reading.isFinish())
            WeightDB.insertAdvData(reading, MeasurementHelper.fromWeight(reading.getValueKg()));
    }
}
