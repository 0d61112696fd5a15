/*
 * Holds an unsigned 32-bit random value in a long, drawn from SecureRandom at construction and on
 * each regenerate call.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;

@KeepClass
public final class NonceGenerator extends ValueProvider {
    public long value;
    public final Object lock = new Object();
    public final Random random = new SecureRandom();

    public NonceGenerator() {
        regenerate();
    }

    public final void regenerate() {
        synchronized (lock) {
            long newValue = 0;
            int tries = 3;
            while (--tries > 0) {
                // Adding 2^31 maps nextInt into 0..4294967295, e.g. -2147483648 becomes 0; the
                // loop draws at most twice and keeps the second draw even if it is zero or
                // repeats.
                newValue = random.nextInt() + 2147483648L;
                long current = value;
                if (newValue != current && newValue != 0)
                    break;
            }
            value = newValue;
        }
    }

    @Override
    public final long getValue() {
        return value;
    }
}
