/*
 * Describes one connected device: identifiers and revisions read as strings, plus numeric type,
 * product and version codes that stay at -1 until set. The type checks match deviceType, and for
 * some families also pnpProductVersion, against fixed sets of codes. getFirmwareVersion prefers
 * the revision string and otherwise formats the packed numeric code, and toString dumps the fields
 * for logging.
 */
package unnamed;

public class DeviceInfo {
    public boolean flag = false;
    public String deviceId = null;
    public String serialNumber = null;
    public String firmwareRevision = null;
    public String hardwareRevision = null;
    public int hardwareVersionMinor = -1;
    public int pnpVendorSource = -1;
    public int deviceType = -1;
    public int pnpProductVersion = -1;
    public int firmwareVersionCode = -1;
    public int code = -1;
    // The device code DeviceInfoProfile.init derives from the type checks (-1 until then).
    public int revision = -1;
    // Set once readDeviceInfo has run, whatever its reads gave.
    public boolean available = false;

    public DeviceInfo() {
    }

    public String getFirmwareVersion() {
        if (firmwareRevision != null) {
            return firmwareRevision.replace("", "");
        }
        return firmwareVersionCode == -1 ? null : ((firmwareVersionCode >> 24) & 0xFF) + "." + ((firmwareVersionCode >> 16) & 0xFF) + "." + ((firmwareVersionCode >> 8) & 0xFF) + "." + (firmwareVersionCode & 0xFF);
    }

    // The checks below require a fully identified device before matching its type.
    public boolean isDeviceType10() {
        return deviceId != null && firmwareRevision != null && serialNumber != null && deviceType == 10;
    }

    public boolean isDeviceType15() {
        return deviceId != null && firmwareRevision != null && serialNumber != null && deviceType == 15;
    }

    public boolean isDeviceType35Or44() {
        if (deviceId != null && firmwareRevision != null && serialNumber != null) {
            int type = this.deviceType;
            if (type == 35 || type == 44) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeviceType16() {
        return deviceId != null && firmwareRevision != null && serialNumber != null && deviceType == 16;
    }

    public boolean isDeviceType20Or22Or26() {
        if (deviceId != null && firmwareRevision != null && serialNumber != null) {
            int type = this.deviceType;
            if (type == 20 || type == 22 || type == 26) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts type 40 with product version 256, 258 or 259; type 41 with 256 only; and type 42
     * with any version from 256 through 261.
     */
    public boolean isDeviceType40To42Variant() {
        return deviceId != null && firmwareRevision != null && serialNumber != null
                && (deviceType == 40 && pnpProductVersion == 256 || deviceType == 40 && pnpProductVersion == 258
                || deviceType == 40 && pnpProductVersion == 259 || deviceType == 41 && pnpProductVersion == 256
                || deviceType == 42 && pnpProductVersion == 256 || deviceType == 42 && pnpProductVersion == 257
                || deviceType == 42 && pnpProductVersion == 258 || deviceType == 42 && pnpProductVersion == 259
                || deviceType == 42 && pnpProductVersion == 260 || deviceType == 42 && pnpProductVersion == 261);
    }

    /**
     * Type 46 matches only with product version 256 through 259; any other version, including the
     * -1 default, fails.
     */
    public boolean isDeviceType46Variant() {
        return deviceId != null && firmwareRevision != null && serialNumber != null
                && (deviceType == 46 && pnpProductVersion == 256 || deviceType == 46 && pnpProductVersion == 257
                || deviceType == 46 && pnpProductVersion == 258 || deviceType == 46 && pnpProductVersion == 259);
    }

    public boolean isDeviceType36897Or30() {
        if (deviceId != null && firmwareRevision != null && serialNumber != null) {
            int type = this.deviceType;
            if (type == 36897 || type == 30) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeviceType6Or25() {
        if (deviceId != null && firmwareRevision != null && serialNumber != null) {
            int type = this.deviceType;
            if (type == 6 || type == 25) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DeviceInfo [");
        builder.append("mDeviceID:" + deviceId);
        builder.append(",mSerialNumber:" + serialNumber);
        builder.append(",mFirmwareRevision:" + firmwareRevision);
        builder.append(",mHardwareRevision:" + hardwareRevision + "");
        // hardwareVersionMinor and deviceType are appended without labels or separators, so a
        // fresh object prints ",mHardwareRevision:null-1-1".
        builder.append(hardwareVersionMinor + "");
        builder.append(deviceType);
        builder.append(",mPnpVendorSource:" + pnpVendorSource);
        builder.append(",mPnpProductVersion:" + pnpProductVersion);
        builder.append(",mFirmwareVersion:" + getFirmwareVersion());
        builder.append("]");
        return builder.toString();
    }

}
