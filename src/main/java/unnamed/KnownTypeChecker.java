package unnamed;

/**
 * An implementation of {@link KnownTypeFilter} that is based on {@link AdRegistry} mapping.
 */
public final class KnownTypeChecker implements KnownTypeFilter {
  /**
   * Shared instance; the class holds no state.
   */
  public static final KnownTypeFilter instance = new KnownTypeChecker();

  @Override
  public final boolean isKnownType(int type) {
    // Any type that has no mapping entry counts as unknown.
    return AdRegistry.mappingKey.lookup(type) != null;
  }
}
