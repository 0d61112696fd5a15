/*
 * Holds one scale reading. The constructor keeps the raw value and converts it to valueKg by type,
 * and impedance starts at -1 until setImpedance supplies one. The static checks treat 65533 and
 * 65534 as special markers, and the instance checks apply them to the impedance, so a reading with
 * no impedance set is never valid.
 */
package unnamed;

import java.math.BigDecimal;

public class ScaleReading {

    public static int FLAG_UNITS = 0x11;
    public static int FLAG_STABLE = 0x20;
    public static int FLAG_IMPEDANCE = 0x40;
    public static int FLAG_FINISHED = 0x80;
    public int type;
    public float valueKg;
    public float rawWeight;
    public int impedance = -1;
    public boolean isFinish;
    public boolean isStable;
    public int time;

    public ScaleReading(int type, float value, int date, boolean isStable, boolean isFinish) {
        this.type = type;
        this.rawWeight = value;
        this.time = date;
        this.isStable = isStable;
        this.isFinish = isFinish;
        this.valueKg = convertWeight(value, type);
        this.getScaleFactor(this.type);
    }

    /**
     * Type 16 halves the value (150.0 becomes 75.0). Type 1 multiplies by 0.45359 and rounds to
     * two decimals with BigDecimal rounding mode 4, half up (100.0 becomes 45.36). Any other type
     * is returned unchanged.
     */
    public static float convertWeight(float value,int type) {
        switch (type) {
            case 16:
                return value/2.0F;
            case 1:
                return new BigDecimal(0.45359000563621521d * ((double) value)).setScale(2, 4).floatValue();
        }
        return value;
    }

    /**
     * Returns 300 for type 16, 331.1 for type 1, and 150 for type 0 or any other type.
     */
    public static float getScaleFactor(int type) {
        float valueUnit = 150.0F;

        if(type == 0) {
            valueUnit = 150.0f;
        } else if(type == 16) {
            valueUnit = 300.0f;
        } else if(type == 1) {
            valueUnit = 331.1F;
        }

        return valueUnit;
    }

    public static boolean isErrorValue(int paramInt) {
        return 65533 == paramInt;
    }

    public static boolean isOverflowValue(int paramInt) {
        return 65534 == paramInt;
    }

    /**
     * True for any positive value except 65534 and 65533; zero and negatives fail.
     */
    public static boolean isValidValue(int paramInt) {
        return (paramInt > 0) && (!isOverflowValue(paramInt)) && (!isErrorValue(paramInt));
    }

    /**
     * A reading carries a weight when its raw value is above 0; an impedance-only reading has none.
     */
    public boolean hasWeight() {
        return this.rawWeight > 0;
    }

    public int getImpedance() {
        return this.impedance;
    }

    public float getValueKg() {
        return this.valueKg;
    }

    public boolean isImpedanceError() {
        return isErrorValue(this.impedance);
    }

    public boolean isFinish() {
        return this.isFinish;
    }

    public boolean isOverflow() {
        return isOverflowValue(this.impedance);
    }

    public boolean isStable() {
        return this.isStable;
    }

    /**
     * Same test as isValidValue applied to impedance, so the default -1 counts as invalid.
     */
    public boolean isValid() {
        return (this.impedance > 0) && (!isOverflow()) && (!isImpedanceError());
    }

    public void setImpedance(int paramInt) {
        this.impedance = paramInt;
    }

    @Override
    public String toString() {
        return "<type:" + this.type + ", date:" + AppUtils.formatDate(this.time) + ", valueKg:" + this.valueKg + ", impedance:" + this.impedance + ", isFinish:" + this.isFinish + ", isStable:" + this.isStable + ">";
    }
}
