/*
 * Holds one parsed realtime steps reading. Only steps is required; the optional values stay at -1,
 * and trackAvailable stays false, until the setters fill them.
 */
package unnamed;

/**
 * One value of the realtime steps characteristic: the step count, plus distance, calories and the
 * running track when the band sends them.
 */
public class RealtimeSteps {
    public int steps;
    /**
     * -1 marks a value the band did not send, so readers must check for it before use.
     */
    public int distance = -1;
    public int calories = -1;
    public boolean trackAvailable = false;
    public int trackId = -1;
    public int recordBegin = -1;

    public RealtimeSteps(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setTrackAvailable(boolean trackAvailable) {
        this.trackAvailable = trackAvailable;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public void setRecordBegin(int recordBegin) {
        this.recordBegin = recordBegin;
    }

    @Override
    public String toString() {
        // Prints every field, including the -1 markers, which suits logging.
        return "RealtimeSteps{steps=" + steps + ", distance=" + distance + ", calories=" + calories
                + ", trackAvailable=" + trackAvailable + ", trackId=" + trackId + ", recordBegin=" + recordBegin + '}';
    }
}
