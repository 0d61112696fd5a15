/*
 * Loading the class builds a Status with code 5007 and discards it; the class has no members.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusCodes {
    static {
        new Status(5007);
    }
}
