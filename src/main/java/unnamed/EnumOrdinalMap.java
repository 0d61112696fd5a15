/*
 * Fills a lookup table once, when the class loads. Each listed gt2.e field, minus one, indexes the
 * slot that receives case numbers 1 to 7. Any field missing at run time is skipped by catching
 * NoSuchFieldError, which leaves its slot at 0.
 */
package unnamed;

/**
 * Switch table: maps each constant of {@code gt2.e} (1-based) to its case number.
 */
public final class EnumOrdinalMap {
  public static final int[] switchCases = new int[gt2.e.a().length];

  static {
    try {
      switchCases[gt2.e.d - 1] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      switchCases[gt2.e.e - 1] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      switchCases[gt2.e.c - 1] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      switchCases[gt2.e.f - 1] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      switchCases[gt2.e.g - 1] = 5;
    } catch (NoSuchFieldError ignored) {}
    try {
      switchCases[gt2.e.a - 1] = 6;
    } catch (NoSuchFieldError ignored) {}
    try {
      switchCases[gt2.e.b - 1] = 7;
    } catch (NoSuchFieldError ignored) {}
  }
}
