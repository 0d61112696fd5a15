package unnamed;

import java.util.Locale;

/**
 * Text of a timer duration.
 */
public class DurationFormat {
    /** Milliseconds as "H:MM:SS", e.g. 5400000 gives "1:30:00". */
    public static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
