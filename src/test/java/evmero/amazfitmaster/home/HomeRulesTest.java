/*
 * Checks the figures HomeFragment derives from the shared settings: goal percent, calories,
 * distance in metres, kilometres or miles, the chosen custom home block, and the texts for last
 * sync and unknown values. setUp seeds goal, height, weight, unit and block mode, then builds
 * MainActivity and drains the main looper, so the static HomeFragment views and update methods are
 * live for the tests.
 */
package evmero.amazfitmaster.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import unnamed.AppUtils;
import unnamed.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.startService();
        MainService.settings.stepsGoal = 8000;
        MainService.settings.userInfoHeight = 180;
        MainService.settings.userInfoWeight = 80;
        MainService.settings.distanceUnit = 0;
        MainService.settings.customHomeBlock = HomeFragment.distanceMode;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void stepsGiveGoalPercentCaloriesAndDistance() {
        // updateSteps sets the device manager counters as well as the texts, and idling applies
        // the posted view changes. 12000 steps of 8000 give 150.
        HomeFragment.updateSteps(12000);
        ShadowLooper.idleMainLooper();
        assertEquals(150, MainService.deviceManager.goalPercent);
        // 12000 steps * 80 kg * 0.0005
        assertEquals(480, MainService.deviceManager.dayCalories);
        assertEquals("150", text(R.id.goal_complete_percent));
        // the bar stops at full
        assertEquals(1f, (float) ReflectionHelpers.getField(HomeFragment.stepsProgressbar, "progress"), 0f);

        // 1000 of 8000 is 12.5 percent, expected as 12, so the fraction is dropped. The distance
        // is 1000 × 180 cm × 0.415 = 747 m, shown in metres without decimals, while the 8964 m
        // before was shown in kilometres.
        HomeFragment.updateSteps(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(12, MainService.deviceManager.goalPercent);
        assertEquals("747", text(R.id.distance));
        assertEquals("m", text(R.id.distance_unit));
        // With distanceUnit 1 the same 8964 m is given in miles: 8964 / 1609.344 ≈ 5.570, shown
        // with two decimals.
        MainService.settings.distanceUnit = 1;
        HomeFragment.updateSteps(12000);
        ShadowLooper.idleMainLooper();
        // 8964 m
        assertEquals("5.57", text(R.id.distance));
        assertEquals("mi", text(R.id.distance_unit));
    }

    @Test
    public void homeBlockFollowsTheSetting() {
        // updateTexts reads the steps from the device manager, so they are set there directly. In
        // calorie mode the block shows the same 480 calories.
        MainService.deviceManager.steps = 12000;
        MainService.settings.customHomeBlock = HomeFragment.calorieMode;
        HomeFragment.updateTexts();
        assertEquals(View.VISIBLE, HomeFragment.caloriesBlock.getVisibility());
        assertEquals(View.GONE, HomeFragment.distanceBlock.getVisibility());
        assertEquals("480", text(R.id.calories));

        MainService.settings.customHomeBlock = HomeFragment.weightMode;
        // distanceUnit 1 also switches weight to pounds: 80 × 2.20462 = 176.3696.
        MainService.settings.distanceUnit = 1;
        HomeFragment.updateTexts();
        assertEquals(View.VISIBLE, HomeFragment.weightBlock.getVisibility());
        assertEquals(View.GONE, HomeFragment.caloriesBlock.getVisibility());
        // 80 kg in pounds, cut to two decimals
        assertEquals("176.36", text(R.id.weight));
        assertEquals("lbs", text(R.id.weight_label));
    }

    @Test
    public void lastSyncAndUnknownValues() {
        int now = (int) (System.currentTimeMillis() / 1000);
        // A heart rate or battery level of zero counts as unknown and is shown as an em dash.
        MainService.deviceManager.heartRate = 0;
        MainService.deviceManager.batteryPercent = 0;
        MainService.deviceManager.syncInProgress = false;
        // A sync at the current time is shown as the time only, and a sync three days back as date
        // and time. A sync in progress replaces either with the sync string.
        MainService.settings.lastSyncTime = now;
        HomeFragment.updateTexts();
        assertEquals("\u2014", text(R.id.last_hr));
        assertEquals("\u2014", text(R.id.battery_level));
        assertEquals("Sync time: " + AppUtils.formatTime(now), text(R.id.sync_title));
        MainService.settings.lastSyncTime = now - 3 * 86400;
        HomeFragment.updateTexts();
        assertEquals("Sync time: " + AppUtils.formatDateTime(now - 3 * 86400), text(R.id.sync_title));
        MainService.deviceManager.syncInProgress = true;
        HomeFragment.updateTexts();
        assertEquals(activity.getString(R.string.sync), text(R.id.sync_title));
    }
}
