package unnamed;

/**
 * One run of the same phase in a stages string: type is SleepAnalysis.AWAKE, DEEP or LIGHT, value
 * its length in minutes.
 */
public class SleepToken {
    public int type;
    public int value;

    public SleepToken(int type, int value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The run as SleepAnalysis writes it: the minutes, then the phase's code letter (the codes are
     * the ones SleepAnalysis leaves empty).
     */
    @Override
    public String toString() {
        String code;
        if (type == SleepAnalysis.AWAKE) {
            code = "";
        } else if (type == SleepAnalysis.DEEP) {
            code = "";
        } else {
            code = "";
        }
        return value + code;
    }
}
