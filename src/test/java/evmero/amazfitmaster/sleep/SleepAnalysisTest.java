/*
 * Feeds minutes built by Minutes from letter patterns, one per minute from T0, through the
 * SleepAnalysis steps and checks period bounds, phase minutes, merging and the deleted flag. It
 * also checks that a resync through SleepDatabase keeps a deleted night deleted. Finally it checks
 * that MainPageFragment.loadSleepDays cuts stored sleep into days ending at noon. The thresholds
 * are static fields, so setUp rewrites them before each test.
 */
package evmero.amazfitmaster.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import unnamed.MainPageFragment;
import unnamed.SleepAnalysis;
import unnamed.SleepDatabase;
import unnamed.SleepDay;
import unnamed.SleepPeriod;
import unnamed.StepsDB;

@RunWith(RobolectricTestRunner.class)
public class SleepAnalysisTest {
    /**
     * Epoch seconds of the first pattern minute; minute i starts at T0 + 60 * i.
     */
    static final int T0 = 1772406000;
    // 159 minutes: deep after 30 quiet minutes, short quiet runs light, steps awake
    static final String NIGHT = "40q1m50q5m20q3a40q";

    @Before
    public void setUp() {
        Minutes.setThresholds();
    }

    /**
     * The steps run in the order the analysis expects: tokens, then periods, then stages within
     * each period, then merging.
     */
    static ArrayList<SleepPeriod> analyse(String pattern, boolean manual) {
        SleepAnalysis analysis = new SleepAnalysis(Minutes.records(T0, pattern), manual);
        analysis.tokenize();
        analysis.detectSleepPeriods();
        analysis.detectSleepStages();
        analysis.mergeSleepPeriods();
        return analysis.getSleepPeriods();
    }

    @Test
    public void phasesOfANight() {
        // NIGHT has 40+1+50+5+20+3+40 = 159 minutes. After 30 active minutes the period starts at
        // minute 29, the last active one, and ends at minute 30+159-1 = 188.
        ArrayList<SleepPeriod> periods = analyse("30a" + NIGHT + "30a", false);
        assertEquals(1, periods.size());
        SleepPeriod night = periods.get(0);
        // from the last active minute to the last quiet one before activity resumes
        assertEquals(T0 + 29 * 60, night.startTime);
        assertEquals(T0 + 188 * 60, night.endTime);
        // 121 + 35 + 3 = 159 = 188 - 29; the 3 awake minutes are NIGHT's walking run.
        assertEquals(121, night.deepMinutes);
        assertEquals(35, night.lightMinutes);
        assertEquals(3, night.awakeMinutes);
        assertEquals(0, night.deleted);
    }

    @Test
    public void shortBandOffAndFakeSleep() {
        // 40 or 300 quiet minutes give no period. 100 minutes with no movement at all give a
        // period flagged deleted, unless the analysis is manual.
        assertEquals(0, analyse("30a40q30a", false).size());
        assertEquals(0, analyse("30a300q30a", false).size());
        assertEquals(1, analyse("30a100q30a", false).get(0).deleted);
        assertEquals(0, analyse("30a100q30a", true).get(0).deleted);
    }

    @Test
    public void noMinutesAndAPeriodShorterThanItsLightStart() {
        // Empty input yields an empty list.
        assertEquals(0, analyse("", false).size());
        SleepAnalysis analysis = new SleepAnalysis(Minutes.records(T0, "5q"), true);
        analysis.tokenize();
        // initSinglePeriod stands in for detection and makes one period over all minutes. For 5
        // quiet minutes the light part is 4, the span from first to last minute.
        analysis.initSinglePeriod();
        analysis.detectSleepStages();
        assertEquals(4, analysis.getSleepPeriods().get(0).lightMinutes);
    }

    @Test
    public void nearbyPeriodsMergeWithTheGapAsAwake() {
        // 15 active minutes between nights merge them. Awake is 3 from each night plus the 14 gap
        // minutes before the second start (its start is the last active minute): 20. Deep doubles
        // to 242.
        ArrayList<SleepPeriod> periods = analyse("30a" + NIGHT + "15a" + NIGHT + "30a", false);
        assertEquals(1, periods.size());
        assertEquals(20, periods.get(0).awakeMinutes);
        assertEquals(242, periods.get(0).deepMinutes);

        // 60 active minutes exceed MAX_MERGE_GAP of 30, so the two nights stay apart.
        assertEquals(2, analyse("30a" + NIGHT + "60a" + NIGHT + "30a", false).size());

        // a fake sleep after a merged pair: the pair is counted once
        periods = analyse("30a" + NIGHT + "15a" + NIGHT + "60a100q30a", false);
        assertEquals(2, periods.size());
        assertEquals(20, periods.get(0).awakeMinutes);
        assertEquals(242, periods.get(0).deepMinutes);
        // The trailing 100 quiet minutes form the second period, flagged deleted.
        assertEquals(1, periods.get(1).deleted);
    }

    @Test
    public void syncKeepsADeletedSleepDeleted() {
        TestApp.startService();
        MainService.settings.lastSyncTime = StepsDB.insertData(Minutes.data("30a" + NIGHT + "60a" + NIGHT + "30a"), T0 - 60) + 60;
        // The first night is stored beforehand, flagged deleted; the resync over the same minutes
        // must keep that flag and add only the second night as not deleted.
        SleepDatabase.addSleep(new SleepPeriod(0, T0 + 29 * 60, T0 + 188 * 60, 3, 121, 35, "", 1, 0));

        SleepDatabase.updateSleepData(false);
        ArrayList<SleepPeriod> sleeps = SleepDatabase.getData(0, Integer.MAX_VALUE);
        assertEquals(2, sleeps.size());
        assertEquals(1, sleeps.get(0).deleted);
        assertEquals(T0 + 248 * 60, sleeps.get(1).startTime);
        assertEquals(0, sleeps.get(1).deleted);
    }

    /**
     * Returns local-time epoch seconds for hour:minute, daysAgo days before now; a negative value
     * goes forward. Seconds and milliseconds are zeroed so the results compare exactly with stored
     * times.
     */
    static int at(int daysAgo, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return (int) (cal.getTimeInMillis() / 1000L);
    }

    @Test
    public void daysAreSplitAtNoon() {
        TestApp.startService();
        SleepDatabase.addSleep(new SleepPeriod(0, at(2, 23, 0), at(1, 7, 0), 20, 150, 310, "480", 0, 0));
        // any letter not among the hidden phase codes reads as light sleep
        SleepDatabase.addSleep(new SleepPeriod(0, at(3, 11, 0), at(3, 13, 30), 0, 0, 150, "120-30-", 0, 0));

        // Asks for seven days, from six days ago up to tomorrow's midnight. Day 0 is the newest
        // and ends today at noon.
        ArrayList<SleepDay> days = MainPageFragment.loadSleepDays(at(6, 0, 0), at(-1, 0, 0), 7);
        assertEquals(7, days.size());
        assertEquals(at(0, 12, 0), days.get(0).endTime);
        assertEquals(0, days.get(0).periods.size());
        // The night ending yesterday at 07:00 falls in day 1, the day that ends yesterday at noon.
        assertEquals(1, days.get(1).periods.size());
        assertEquals(at(1, 7, 0), days.get(1).periods.get(0).endTime);
        assertEquals(150, days.get(1).getDeepMinutes());

        // The nap from 11:00 to 13:30 three days ago crosses noon and is cut. Day 3 gets 60 light
        // minutes up to noon and day 2 gets 90 from noon, each flagged as continuing into the
        // other.
        SleepPeriod before = days.get(3).periods.get(0);
        SleepPeriod after = days.get(2).periods.get(0);
        assertEquals(at(3, 12, 0), before.endTime);
        assertEquals(60, before.lightMinutes);
        assertTrue(before.continuesAfter);
        assertEquals(at(3, 12, 0), after.startTime);
        assertEquals(90, after.lightMinutes);
        assertTrue(after.continuesBefore);
    }
}
