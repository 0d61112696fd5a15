/*
 * Converts the ads library's request data into the forms used for mediation. Error codes become
 * small integers, and stored request details become a MediationAdRequest with a mapped gender, a
 * keyword set and a birthday date.
 */
package unnamed;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationAdRequest;

import java.util.Date;
import java.util.HashSet;

@xs0
public final class AdMediationUtils
{
    /**
     * INVALID_REQUEST maps to 1, NETWORK_ERROR to 2 and NO_FILL to 3; every other code falls to
     * the default and gives 0.
     */
    public static int convertErrorCode(final AdRequest.ErrorCode errorCode) {
        switch (errorCode) {
            default: {
                return 0;
            }
            case INVALID_REQUEST: {
                return 1;
            }
            case NETWORK_ERROR: {
                return 2;
            }
            case NO_FILL: {
                return 3;
            }
        }
    }
    
    public static MediationAdRequest buildMediationRequest(final AdRequestInfo requestInfo, final boolean testing) {
        HashSet<String> keywordSet;
        // Null keywords stay null instead of becoming an empty set.
        if (requestInfo.keywords != null) {
            keywordSet = new HashSet<>(requestInfo.keywords);
        }
        else {
            keywordSet = null;
        }
        AdRequest.Gender gender;
        // Gender code 1 gives MALE and 2 gives FEMALE; any other value, including 0, gives
        // UNKNOWN.
        switch (requestInfo.gender) {
            default: {
                gender = AdRequest.Gender.UNKNOWN;
                break;
            }
            case 1: {
                gender = AdRequest.Gender.MALE;
                break;
            }
            case 2: {
                gender = AdRequest.Gender.FEMALE;
                break;
            }
        }
        // The birthday field is passed to the Date constructor as milliseconds since the epoch.
        return new MediationAdRequest(new Date(requestInfo.birthday), gender, keywordSet, testing, requestInfo.location);
    }
}
