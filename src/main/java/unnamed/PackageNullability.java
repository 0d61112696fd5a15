/*
 * Package marker that makes method parameters non-null by default.
 */
package unnamed;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Retained
public final class PackageNullability {
}
