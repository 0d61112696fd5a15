/*
 * Millisecond durations for one minute and ten seconds, held as mutable static ints.
 */
package unnamed;

public final class TimeConstants
{
  public static int MINUTE_MILLIS = 60000;
  public static int TEN_SECONDS_MILLIS = 10000;
}
