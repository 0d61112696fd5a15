/*
 * Holds a firmware path and type together with a sync size that starts at 1500 and has no setter;
 * toString renders all three fields in one line.
 */
package unnamed;

public class FirmwareInfo {

    public String path;
    public int syncSize = 1500;
    public FirmwareType type;

    public FirmwareInfo(String path, FirmwareType type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getSyncSize() {
        return syncSize;
    }

    public FirmwareType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "HMFirmwareInfo{" +
                "fwPath='" + path + '\'' +
                ", fwType=" + type +
                ", syncSize=" + syncSize + '\'' +
                '}';
    }
}
