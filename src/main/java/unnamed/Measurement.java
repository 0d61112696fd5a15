/*
 * Holds one stored scale reading with its body composition values and their level limits, kept as
 * public fields that the constructor sets in declaration order.
 */
package unnamed;

/**
 * One row of the weight table (WeightDB). time (epoch seconds) is the key. The _p fields are the
 * level limits of the value before them, lowest first, filled from the profile by
 * MeasurementHelper.fillBodyComposition; -1 means not computed.
 */
public class Measurement {
    public int time;
    /**
     * Profile id of the reading; guestProfileId (0) marks a reading no profile claimed, which
     * makes onMeasurementsChanged open WeightChooseProfile.
     */
    public int profile;
    /**
     * Kilograms; fromWeight compares a new reading against this value using profileWeightRange.
     */
    public float weight;
    /**
     * Ohm; fillBodyComposition divides height squared by it.
     */
    public int impedance;
    public float moisture;
    public float moistureP0;
    public float moistureP1;
    public float muscle;
    public float muscleP0;
    public float muscleP1;
    /**
     * Percent of weight, computed as (weight - fatFree) / weight * 100; for example, 80 kg with 64
     * kg fat-free gives 20.
     */
    public float fatRate;
    public float fatRateP0;
    public float fatRateP1;
    public float fatRateP2;
    public float fatRateP3;
    public float boneMass;
    public float boneMassP0;
    public float boneMassP1;
    /**
     * Level rounded into 1..59; P0 (10) and P1 (15) bound the normal and high levels.
     */
    public int visceralFat;
    public int visceralFatP0;
    public int visceralFatP1;
    /**
     * kcal per day; bmrP0 is the age's reference kcal per kg times weight, for example 24.0 × 70 =
     * 1680 for a 25-year-old man.
     */
    public int bmr;
    public int bmrP0;
    public float bmi;
    public float bmiP0;
    public float bmiP1;
    public float bmiP2;

    public Measurement(int time, int profile, float weight, int impedance, float moisture, float moistureP0,
                       float moistureP1, float muscle, float muscleP0, float muscleP1, float fatRate, float fatRateP0,
                       float fatRateP1, float fatRateP2, float fatRateP3, float boneMass, float boneMassP0,
                       float boneMassP1, int visceralFat, int visceralFatP0, int visceralFatP1, int bmr, int bmrP0,
                       float bmi, float bmiP0, float bmiP1, float bmiP2) {
        this.time = time;
        this.profile = profile;
        this.weight = weight;
        this.impedance = impedance;
        this.moisture = moisture;
        this.moistureP0 = moistureP0;
        this.moistureP1 = moistureP1;
        this.muscle = muscle;
        this.muscleP0 = muscleP0;
        this.muscleP1 = muscleP1;
        this.fatRate = fatRate;
        this.fatRateP0 = fatRateP0;
        this.fatRateP1 = fatRateP1;
        this.fatRateP2 = fatRateP2;
        this.fatRateP3 = fatRateP3;
        this.boneMass = boneMass;
        this.boneMassP0 = boneMassP0;
        this.boneMassP1 = boneMassP1;
        this.visceralFat = visceralFat;
        this.visceralFatP0 = visceralFatP0;
        this.visceralFatP1 = visceralFatP1;
        this.bmr = bmr;
        this.bmrP0 = bmrP0;
        this.bmi = bmi;
        this.bmiP0 = bmiP0;
        this.bmiP1 = bmiP1;
        this.bmiP2 = bmiP2;
    }
}
