/*
 * Holds one function-button profile row as plain public fields, each copied unchanged by the
 * constructor. FuncButtonManager lists these by name and selects one by id.
 */
package unnamed;

/**
 * One row of the func_button_profile table. The flags are 0/1; timeInterval is in ms and
 * playerPackage is Settings.defaultPlayerPackage when no player was chosen.
 */
public class FuncButtonProfileInfo
{
    /**
     * Compared with MainService.settings.funcButtonProfileId to find the selected profile, and
     * passed to FuncButtonActionDB to load or add this profile's actions.
     */
    public int id;
    public String name;
    public String playerPackage;
    public int timeInterval;
    public int headsetConnect;
    public int headsetDisconnect;
    public int callConnect;
    public int lowLatencyAlways;
    public int showTrackName;
    public int trackNameTranslit;
    public int longTapEndCall;

    public FuncButtonProfileInfo(int id, String name, String playerPackage, int timeInterval, int headsetConnect,
                                 int headsetDisconnect, int callConnect, int lowLatencyAlways, int showTrackName,
                                 int trackNameTranslit, int longTapEndCall)
    {
        this.id = id;
        this.name = name;
        this.playerPackage = playerPackage;
        this.timeInterval = timeInterval;
        this.headsetConnect = headsetConnect;
        this.headsetDisconnect = headsetDisconnect;
        this.callConnect = callConnect;
        this.lowLatencyAlways = lowLatencyAlways;
        this.showTrackName = showTrackName;
        this.trackNameTranslit = trackNameTranslit;
        this.longTapEndCall = longTapEndCall;
    }
}
