/*
 * Holds a start and an end value that are fixed at construction.
 */
package unnamed;

@KeepClass
public final class RangePair {
  public final int start;
  public final int end;

  public RangePair(Config range, int start, int end) {
    this.start = start;
    this.end = end;
  }
}
