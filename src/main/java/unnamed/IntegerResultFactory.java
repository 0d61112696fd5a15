package unnamed;

/**
 * An implementation of {@link ResultFactory} for integers.
 */
public final class IntegerResultFactory implements ResultFactory<Integer,AdSignal.Kind> {}
