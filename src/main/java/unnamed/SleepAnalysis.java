/*
 * Turns activity samples into sleep periods with a stage for each sample, counting each sample
 * index as one minute. A caller constructs it and calls tokenize to give every sample a state
 * code. It then calls detectSleepPeriods or initSinglePeriod to fill sleepPeriods, then
 * detectSleepStages, then mergeSleepPeriods; the last two read sleepPeriods and use the stage
 * strings, minute totals and deleted flags set earlier. The states and stages lists run parallel
 * to samples and are shared by these steps. The static parseRuns and splitIntoDays work on a
 * period's run-length stage string instead.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class SleepAnalysis {

    /**
     * MAX_GAP_LENGTH is a run length in samples used by tokenize; FAKE_SLEEP_RATIO is a percentage
     * that detectSleepStages sets to 80 before each comparison.
     */
    public static int MAX_GAP_LENGTH;
    public static int FAKE_SLEEP_RATIO;

    /**
     * Run-length and window thresholds, in samples, read by detectSleepPeriods, detectSleepStages,
     * mergeSleepPeriods and tokenize; like the other non-final statics here they start at 0 unless
     * assigned before the analysis runs.
     */
    public static int SEARCH_WINDOW;
    public static int MIN_PERIOD_LENGTH;
    public static int MAX_MERGE_GAP;
    public static int MIN_SHORT_RUN;
    public static int MIN_SLEEP_LENGTH;
    public static int MIN_QUIET_COUNT;
    public static int MIN_DEEP_RUN;
    public static int LOOKAHEAD_WINDOW;

    /**
     * Stage codes stored in stages and used as SleepToken types; AWAKE has the same value, 2, as
     * the steps state from tokenize, but states and stages use separate code sets.
     */
    public static int AWAKE = 2;
    public static int DEEP = 0;
    public static int LIGHT = 1;
    public static int UNKNOWN = -1;

    /**
     * Held by reference, not copied; duration arithmetic treats each index as one minute.
     */
    public ArrayList<ActivityRecord> samples;
    /**
     * State code for each sample, set by tokenize; -1 until then.
     */
    public ArrayList<Integer> states;
    /**
     * Stage code for each sample, set by detectSleepStages for indexes inside a period and UNKNOWN
     * elsewhere.
     */
    public ArrayList<Integer> stages;
    /**
     * Timestamps of the first and last samples in seconds, used by initSinglePeriod; both stay 0
     * when samples is empty.
     */
    public int startTime;
    public int endTime;
    /**
     * Null until detectSleepPeriods or initSinglePeriod runs.
     */
    public ArrayList<SleepPeriod> sleepPeriods;

    /**
     * endTime value that mergeSleepPeriods writes into a period absorbed by an earlier one;
     * periods carrying it are removed at the end of the merge.
     */
    public int REMOVED_MARKER = -1;
    /**
     * When true, detectSleepStages leaves periods with a high deep ratio unflagged; the fake-sleep
     * flag is set only when this is false.
     */
    public boolean fakeFilterEnabled;

    /**
     * Takes the time range from the first and last samples; an empty list leaves both times at 0
     * and skips the log.
     */
    public SleepAnalysis(ArrayList<ActivityRecord> samples, boolean fakeFilterEnabled) {

        this.fakeFilterEnabled = fakeFilterEnabled;

        if (samples.size() != 0) {
            this.startTime = samples.get(0).timestamp;
            this.endTime = samples.get(samples.size() - 1).timestamp;
            Log.d("", "SleepAnalysis init " + samples.size() + " start=" + AppUtils.formatTimestamp(startTime) + ", end=" + AppUtils.formatTimestamp(endTime));
        }

        this.samples = samples;
        states = new ArrayList<>();
        stages = new ArrayList<>();

        // Fills both parallel lists in advance, so later steps can set values by index without
        // growing the lists.
        for (int i = 0; i < this.samples.size(); i++) {
            states.add(-1);
            stages.add(UNKNOWN);
        }
    }

    /**
     * Reads a run-length string in which each run is one or more digits ended by one non-digit
     * letter. For example, "12a3b" gives tokens with values 12 and 3, and the branch on each
     * letter picks the token's code. Trailing digits with no closing letter are dropped, and a
     * non-digit where a run should start makes Integer.valueOf throw NumberFormatException.
     */
    public static ArrayList<SleepToken> parseRuns(String stateRuns) {
        ArrayList<SleepToken> runs = new ArrayList<>();
        int strLen = stateRuns.length();
        int z = 0;
        while (z < strLen) {
            // The first character is taken as part of the number without a digit check.
            String cr = stateRuns.substring(z, z + 1);
            int b;
            for (b = z + 1; b < strLen; b++) {
                String next = stateRuns.substring(b, b + 1);

                // The first non-digit ends the run; the outer loop then resumes one character past
                // it.
                if (!TextUtils.isDigitsOnly(next)) {

                    int stateCode;
                    if (next.equals("")) {
                        stateCode = AWAKE;
                    } else if (next.equals("")) {
                        stateCode = DEEP;
                    } else {
                        stateCode = LIGHT;
                    }

                    runs.add(new SleepToken(stateCode, Integer.valueOf(cr)));
                    break;
                }

                cr += next;
            }

            // continue after the state letter
            z = b + 1;
        }
        return runs;
    }

    /**
     * Cuts a period at the first noon after its start. The earlier part goes into days[dayIndex]
     * and the later part into days[dayIndex - 1]; at dayIndex 0 the later part is dropped. Both
     * parts reuse the original id, deleted and manually values, and the earlier part is built with
     * the separator as its end even when the period ended before it.
     */
    public static void splitIntoDays(ArrayList<SleepDay> days, SleepPeriod period, int dayIndex) {

        // days are split at noon
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis((long) period.startTime * 1000L);
        // From noon onward the cut moves to the next day's noon; a start at 23:30 cuts at 12:00
        // the following day, while a start at 09:15 cuts at 12:00 the same day.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Separator in seconds, the same unit as period.startTime.
        int separator = (int) (cal.getTimeInMillis() / 1000L);

        String newEndRuns = "";
        String newStartRuns = "";
        int newEndAwake = 0;
        int newEndDeep = 0;
        int newEndLight = 0;
        int newStartAwake = 0;
        int newStartDeep = 0;
        int newStartLight = 0;

        // Each token covers value minutes, walked forward in time from period.startTime.
        ArrayList<SleepToken> tokens = parseRuns(period.stages);
        int currentTime = period.startTime;
        boolean isFirstOne = true;

        for (int i = 0; i < tokens.size(); i++) {
            SleepToken token = tokens.get(i);
            int value = token.value * 60;

            int tokenEnd = currentTime + (token.value * 60);
            // Seconds of this token that fall after the separator; negative when the token ends
            // before it.
            int overlap = tokenEnd - separator;

            // A token stays whole unless it crosses the separator by at least a minute and no
            // token has been split yet; overlap >= value means it starts at or after the
            // separator. For example, with the separator at 12:00, a 20-minute token from 11:50
            // ends at 12:10, overlap 600 < 1200, so it splits into 10 later and 10 earlier
            // minutes.
            if (overlap < 60 || overlap >= value || isFirstOne == false) {
                // A whole token goes to the later half only if it starts at or after the
                // separator, so a token crossing by under a minute stays in the earlier half.
                if (currentTime >= separator) {
                    newEndRuns += token.toString();

                    if (token.type == AWAKE) {
                        newEndAwake += token.value;
                    } else if (token.type == DEEP) {
                        newEndDeep += token.value;
                    } else {
                        newEndLight += token.value;
                    }

                } else {
                    // otherwise, it fits here
                    newStartRuns += token.toString();

                    if (token.type == AWAKE) {
                        newStartAwake += token.value;
                    } else if (token.type == DEEP) {
                        newStartDeep += token.value;
                    } else {
                        newStartLight += token.value;
                    }
                }

            } else {

                int newValue = overlap / 60;
                newEndRuns += new SleepToken(token.type, newValue).toString();

                if (token.type == AWAKE) {
                    newEndAwake += newValue;
                } else if (token.type == DEEP) {
                    newEndDeep += newValue;
                } else {
                    newEndLight += newValue;
                }

                newValue = (value - overlap) / 60;
                newStartRuns += new SleepToken(token.type, newValue).toString();

                if (token.type == AWAKE) {
                    newStartAwake += newValue;
                } else if (token.type == DEEP) {
                    newStartDeep += newValue;
                } else {
                    newStartLight += newValue;
                }

                // Only the first crossing token is ever split; after this, every token is placed
                // whole by its start time.
                isFirstOne = false;
            }
            currentTime += token.value * 60;
        }

        SleepPeriod part = new SleepPeriod(period.id, period.startTime, separator, newStartAwake, newStartDeep, newStartLight, true, false, newStartRuns, period.deleted, period.manually);
        days.get(dayIndex).periods.add(part);

        // add new half to previous day
        if (dayIndex > 0) {
            part = new SleepPeriod(period.id, separator, period.endTime, newEndAwake, newEndDeep, newEndLight, false, true, newEndRuns, period.deleted, period.manually);
            days.get(dayIndex - 1).periods.add(part);
        }
    }

    /**
     * Scans states for runs of non-zero states longer than MIN_SLEEP_LENGTH that are followed,
     * within SEARCH_WINDOW samples, by more than MIN_QUIET_COUNT zero states. For each accepted
     * run, the start is refined and the period ends at the first zero state followed by
     * LOOKAHEAD_WINDOW non-zero states. If too few samples remain for that check, it ends at the
     * last sample. Periods of at least MIN_PERIOD_LENGTH samples are kept with their sample
     * indexes, and tokenize must run first.
     */
    public void detectSleepPeriods() {

        Log.d("", "SleepAnalysis.DetectSleepPeriods");
        sleepPeriods = new ArrayList<>();
        int startState = 0;

        for (int k = 0; k < states.size(); k++) {
            int a = states.get(k);
            if (a == startState) {
                continue;
            }

            // Check duration of same state actions
            int N = 1;
            // Measures the non-zero run from k; index ends on the first zero state after it, or on
            // states.size().
            int index = k + N;
            while (index < states.size() && states.get(index) != startState) {
                N++;
                index = k + N;
            }
            // After a short run is skipped, k advances by one, so the same run is tried again from
            // its next position with a shorter length.
            if (N <= MIN_SLEEP_LENGTH) {
                continue;
            }
            int start = index;
            int nextSleep = Integer.MAX_VALUE;
            int total = 0;

            // Check if it lasts, and if it's followed by some sleep
            for (int s = 1; s <= SEARCH_WINDOW; s++) {
                // Looks at offsets 1 to SEARCH_WINDOW past index, stopping early at the end of the
                // list.
                if (index + s >= states.size()) {
                    break;
                }

                int b = states.get(index + s);
                // Zero states add to total, and nextSleep keeps the smallest offset that holds a
                // state 2.
                if (b == 0) {
                    total = total + 1;
                } else if (b == 2 && s < nextSleep) {
                    nextSleep = s;
                }
            }
            if (total <= MIN_QUIET_COUNT) {
                continue;
            }
            // start steps back to the last non-zero sample of the run, then forward by nextSleep
            // when a state 2 lies within 19 offsets; for example, a run ending at 14 gives index
            // 15, and a state 2 at offset 3 gives start 17.
            start = start - 1;

            if (nextSleep < 20) {
                start = start + nextSleep;
            }
            int startTime = samples.get(start).timestamp;

            Log.d("", "SleepAnalysis.DetectSleepPeriods start " + AppUtils.formatTimestamp(startTime));

            // It's certainly a sleep period, so try to find how long it lasts
            for (int z = start; z < states.size(); z++) {
                int act = states.get(z);
                if (act == startState) {
                    // find if it lasts
                    int count = 0;
                    // With no room left for the lookahead, the period runs to the last sample.
                    boolean longEnough = z + LOOKAHEAD_WINDOW >= states.size();
                    if (longEnough == false) {
                        for (int s = 1; s <= LOOKAHEAD_WINDOW; s++) {
                            if (states.get(z + s) != startState) {
                                count = count + 1;
                            }
                        }
                    }
                    // count reaches LOOKAHEAD_WINDOW only when every one of the next
                    // LOOKAHEAD_WINDOW states is non-zero.
                    if (count == LOOKAHEAD_WINDOW || longEnough) {

                        if (longEnough) {
                            z = states.size() - 1;
                        }
                        // continue the outer search after this period
                        k = z;

                        int periodStart = samples.get(start).timestamp;
                        int periodEnd = samples.get(z).timestamp;

                        // Measured as an index difference, so the end sample itself is not
                        // counted.
                        int duration = z - start;

                        if (duration >= MIN_PERIOD_LENGTH) {
                            SleepPeriod sp = new SleepPeriod(0, periodStart, periodEnd, 0, 0, 0, "", 0, 0);

                            sp.startIndex = start;
                            sp.endIndex = z;
                            sleepPeriods.add(sp);
                        }
                        // Ends the search for this run whether or not the period was kept; if no
                        // end is found, nothing is added and the outer scan resumes at k + 1.
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each period, assigns a stage to every index from startIndex to endIndex, then encodes
     * the stages as a string of run lengths with a minute total per stage. A second pass flags
     * periods whose DEEP share is at least 80 percent as deleted, but only when fakeFilterEnabled
     * is false. It reads states, so tokenize must have run.
     */
    public void detectSleepStages() {

        for (int j = 0; j < sleepPeriods.size(); j++) {

            SleepPeriod period = sleepPeriods.get(j);
            int start = period.startIndex;
            int end = period.endIndex;

            Log.d("", "SleepAnalysis.DetectSleepStages " + AppUtils.formatTimestamp(period.startTime) + " -> " + AppUtils.formatTimestamp(period.endTime));

            // set first 10 min to LIGHT
            for (int z = start; z < start + 10 && z <= end; z++) {
                // The first 10 samples of the period are set LIGHT regardless of their states.
                stages.set(z, LIGHT);
            }

            for (int i = start + 10; i <= end; i++) {

                // activity: AWAKE or LIGHT
                if (states.get(i) != 0) {
                    // State 2 becomes AWAKE; states 1 and 3 both become LIGHT.
                    if (states.get(i) == 2) {
                        stages.set(i, AWAKE);
                    } else {
                        stages.set(i, LIGHT);
                    }
                } else {
                    // a long enough run without activity becomes DEEP
                    int J = 1;
                    // Measures the zero run from i, stopping at end; i does not skip past the run,
                    // so each later index measures its own shorter tail again.
                    int index = i + J;
                    while (index <= end && states.get(index) == 0) {
                        J++;
                        index = i + J;
                    }
                    // Shorter runs stay UNKNOWN here and become LIGHT below; once the head of a
                    // run qualifies, the whole run is DEEP even where its tail alone would not be.
                    if (J >= MIN_DEEP_RUN) {
                        for (int z = i; z < index; z++) {
                            if (z > end) {
                                continue;
                            }
                            stages.set(z, DEEP);
                        }
                    }
                }

            }

            // Sets any index still UNKNOWN to LIGHT, so every index in the period has a defined
            // stage before smoothing and encoding.
            for (int y = start; y <= end; y++) {
                int st = stages.get(y);
                if (st == UNKNOWN) {
                    stages.set(y, LIGHT);
                }
            }

            for (int k = start; k <= end; k++) {

                // Works left to right on the already updated list, so a minute just turned DEEP
                // can start the next check; DEEP, LIGHT, AWAKE becomes DEEP, DEEP, AWAKE, while
                // DEEP, LIGHT, LIGHT is left alone.
                if (k + 2 < stages.size() && stages.get(k) == DEEP) {

                    // a single LIGHT minute after DEEP that isn't followed by
                    // LIGHT becomes DEEP
                    if (stages.get(k + 1) == LIGHT) {
                        if (stages.get(k + 2) != LIGHT) {
                            stages.set(k + 1, DEEP);
                        }
                    }
                }
            }

            // Run-length encoding from start up to but not including end; each run of equal stages
            // appends its length in decimal digits and adds that length to the matching minute
            // total.
            String stageRun = "";
            int awake = 0;
            int deep = 0;
            int lite = 0;
            int c = start;

            // For example, LIGHT, LIGHT, DEEP, DEEP, DEEP before end give the string "23", with
            // lite 2 and deep 3.
            while (c < end) {
                int stage = stages.get(c);
                int L;
                int index;
                if (stage == AWAKE) {
                    L = 1;
                    index = c + L;
                    while (index < end && stages.get(index) == AWAKE) {
                        L++;
                        index = c + L;
                    }
                    stageRun += L + "";
                    awake += L;
                    c = c + L;
                } else if (stage == DEEP) { // deep

                    L = 1;
                    index = c + L;
                    while (index < end && stages.get(index) == DEEP) {
                        L++;
                        index = c + L;
                    }
                    stageRun += L + "";
                    deep += L;
                    c = c + L;
                } else {
                    L = 1;
                    index = c + L;
                    while (index < end && stages.get(index) == LIGHT) {
                        L++;
                        index = c + L;
                    }
                    stageRun += L + "";
                    lite += L;
                    c = c + L;
                }

            }
            period.stages = stageRun;
            period.awakeMinutes = awake;
            period.deepMinutes = deep;
            period.lightMinutes = lite;
        }

        // The deep share counts startIndex to endIndex inclusive, one sample more than the
        // encoding above.
        for (int f = 0; f < sleepPeriods.size(); f++) {
            SleepPeriod period = sleepPeriods.get(f);
            int durationMinutes = 0;
            int deepMinutes = 0;
            for (int m = period.startIndex; m <= period.endIndex; m++) {
                durationMinutes = durationMinutes + 1;
                if (stages.get(m) == DEEP) {
                    deepMinutes = deepMinutes + 1;
                }
            }

            // Truncated percentage; for example, 50 DEEP out of 60 samples gives 83, which meets
            // the ratio of 80.
            int percentageInDeep = (int) (100 * ((float) (deepMinutes) / (float) (durationMinutes)));

            FAKE_SLEEP_RATIO = 80;

            // A flagged period stays in the list with deleted = 1, and mergeSleepPeriods skips
            // such periods.
            if (!fakeFilterEnabled && percentageInDeep >= FAKE_SLEEP_RATIO) {

                AppUtils.logWarning("SleepAnalysis.DetectSleepStages Remove fake sleep " + AppUtils.formatTimestamp(period.startTime) + " " + AppUtils.formatTimestamp(period.endTime) + " deepRatio=" + percentageInDeep);
                period.deleted = 1;

            } else {
                Log.d("", "SleepAnalysis.DetectSleepStages sleep " + AppUtils.formatTimestamp(period.startTime) + " " + AppUtils.formatTimestamp(period.endTime) + " deepRatio=" + percentageInDeep);

            }

        }
    }

    /**
     * Used instead of detectSleepPeriods to treat all samples as one period from startTime to
     * endTime; with no samples, endIndex is -1 and both times are 0.
     */
    public void initSinglePeriod() {

        sleepPeriods = new ArrayList<>();

        SleepPeriod sp = new SleepPeriod(0, startTime, endTime, 0, 0, 0, "", 0, 0);
        sp.startIndex = 0;
        sp.endIndex = states.size() - 1;
        sleepPeriods.add(sp);

    }

    /**
     * Null before detectSleepPeriods or initSinglePeriod runs; returns the live list, not a copy.
     */
    public ArrayList<SleepPeriod> getSleepPeriods() {
        return sleepPeriods;
    }

    /**
     * Joins each non-deleted period to the next non-deleted one when the index gap between them is
     * at most MAX_MERGE_GAP. The later period's stage string and minute totals are folded into the
     * earlier one. Absorbed periods are marked with REMOVED_MARKER during the pass and removed
     * after it.
     */
    public void mergeSleepPeriods() {

        for (int h = 0; h < sleepPeriods.size() - 1; h++) {

            SleepPeriod a = sleepPeriods.get(h);
            if (a.deleted != 0) {
                continue;
            }

            // merge into the nearest earlier period that was not merged away
            int index = h;
            // If period h was already absorbed, merging continues into the earlier period that
            // took it in, so a chain of close periods ends up as one.
            while (a.endTime == REMOVED_MARKER) {
                index = index - 1;
                a = sleepPeriods.get(index);
            }

            // Skips deleted periods after h; if none remain, b stays deleted and the check below
            // leaves a unchanged.
            SleepPeriod b = sleepPeriods.get(h + 1);
            index = h + 1;
            while (b.deleted == 1) {
                index = index + 1;
                if (index < sleepPeriods.size()) {
                    b = sleepPeriods.get(index);
                } else {
                    break;
                }
            }
            if (b.deleted != 0) {
                continue;
            }

            if (b.startIndex - a.endIndex <= MAX_MERGE_GAP) {
                // Counts the samples strictly between the two periods; for example, a ending at
                // 100 and b starting at 104 give 3, which is appended to the stage string as "3"
                // and added to the awake minutes.
                int gapSize = b.startIndex - a.endIndex - 1;
                a.stages = a.stages + gapSize + "" + b.stages;
                a.endTime = b.endTime;
                a.endIndex = b.endIndex;
                a.awakeMinutes = a.awakeMinutes + gapSize + b.awakeMinutes;
                a.deepMinutes = a.deepMinutes + b.deepMinutes;
                a.lightMinutes = a.lightMinutes + b.lightMinutes;
                b.endTime = REMOVED_MARKER;
            }
        }
        // Removes marked periods from back to front, so a removal does not shift indexes still to
        // be visited.
        for (int u = sleepPeriods.size() - 1; u >= 0; u--) {
            SleepPeriod period = sleepPeriods.get(u);
            if (period.endTime == REMOVED_MARKER) {
                sleepPeriods.remove(period);
            }
        }
    }

    /**
     * Sets every sample's state in three passes. First each sample is classified; then zero runs
     * longer than MAX_GAP_LENGTH become 3; then runs of 3 shorter than MIN_SHORT_RUN become 0. The
     * last pass also turns short runs of 3 from the first classification back into 0.
     */
    public void tokenize() {

        Log.d("", "SleepAnalysis.Tokenize");
        // Add "await" state, that's important to determine sleep
        for (int q = 0; q < samples.size(); q++) {
            ActivityRecord record = samples.get(q);

            // Any steps make the sample state 2, whatever its category.
            if (record.steps > 0) {
                states.set(q, 2);
                continue;
            }

            // Category codes are compared as given; a listed category becomes 0 only when
            // intensity is also 0, and otherwise falls through to 1.
            if (record.category == 3 || record.category == 6) {
                states.set(q, 3);
                // no action at all
            } else if ((record.category == 240 || record.category == 115 || record.category == 112 || record.category == 5 || record.category == 11 || record.category == 0) && (record.intensity == 0 && record.steps == 0)) {
                states.set(q, 0);
            } else {
                // move or sleep - doesn't matter here
                states.set(q, 1);
            }
        }
        // Advances by whole runs: j jumps past a zero run, or moves by one on any other state.
        for (int j = 0; j < samples.size(); ) {
            int m = states.get(j);
            // a long run of zero states becomes state 3
            if (m == 0) {
                int k = 1;
                int index = j + k;
                int limit = states.size();

                while (index < limit && states.get(index) == 0) {
                    k++;
                    index = j + k;
                }
                // Only runs strictly longer than the limit change; with a limit of 5, for example,
                // six zeros in a row all become 3.
                if (k > MAX_GAP_LENGTH) {
                    for (int i = j; i < index; i++) {
                        states.set(i, 3);
                    }
                }
                j = index;
                continue;
            }
            j++;
        }
        for (int z = 0; z < samples.size(); ) {
            int state = states.get(z);

            if (state == 3) {

                int size = 1;
                int index = z + size;
                while ((index < states.size()) && (states.get(index) == 3)) {
                    size++;
                    index = z + size;
                }

                // Short runs of 3 fall back to 0, so detectSleepPeriods and detectSleepStages
                // treat them as zero states.
                if (size < MIN_SHORT_RUN) {

                    for (int w = z; w < index; w++) {
                        states.set(w, 0);
                    }
                }
                z = index;
                continue;
            }
            z++;
        }
    }

}
