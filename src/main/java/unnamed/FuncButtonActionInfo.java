package unnamed;

/**
 * One row of the func_button_action table: what the function button does when tapped tapCount
 * times while the profile profileId is selected.
 */
public class FuncButtonActionInfo
{
    public int id;
    public int profileId;
    public int tapCount;
    public int action;
    public int actionOnCall;
    public int timerId;
    public int timerStateOnScreen;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;

    public FuncButtonActionInfo(int id, int profileId, int tapCount, int action, int actionOnCall, int timerId,
                                int timerStateOnScreen, int vibrationTime, int vibrationDelay, int vibrationCount)
    {
        this.id = id;
        this.profileId = profileId;
        this.tapCount = tapCount;
        this.action = action;
        this.actionOnCall = actionOnCall;
        this.timerId = timerId;
        this.timerStateOnScreen = timerStateOnScreen;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
    }
}
