/*
 * Robolectric tests of the home-screen widgets. Each widget is placed through the shadow
 * AppWidgetManager and fed a value through the app's static update calls. Its rendered text is
 * then read back, and a click checks which MainActivity action it starts. setUp fixes the distance
 * unit, step goal, height and weight, so the expected numbers can be worked out.
 */
package evmero.amazfitmaster.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.widgets.BatteryWidget;
import evmero.amazfitmaster.widgets.CaloriesWidget;
import evmero.amazfitmaster.widgets.DistanceWidget;
import evmero.amazfitmaster.widgets.GoalWidget;
import evmero.amazfitmaster.widgets.PulseWidget;
import evmero.amazfitmaster.widgets.SleepWidget;
import evmero.amazfitmaster.widgets.StepsWidget;
import evmero.amazfitmaster.widgets.WeightWidget;
import unnamed.AppUtils;
import unnamed.HeartrateUtil;
import unnamed.HomeFragment;
import unnamed.StepsFragment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        TestApp.startService();
        widgets = Shadows.shadowOf(AppWidgetManager.getInstance(context));
        // Unit 0 gives metres and kilometres, as the last test shows, and 1 gives miles.
        MainService.settings.distanceUnit = 0;
        MainService.settings.stepsGoal = 8000;
        MainService.settings.userInfoHeight = 175;
        MainService.settings.userInfoWeight = 70f;
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        return widgets.createWidget(provider, layout);
    }

    /**
     * Idles the main looper first so posted widget updates are applied before the text is read.
     */
    private String text(int widget, int viewId) {
        ShadowLooper.idleMainLooper();
        return ((TextView) widgets.getViewFor(widget).findViewById(viewId)).getText().toString();
    }

    /**
     * Clicks a view inside the widget, checks that MainActivity was started and returns that
     * intent, whose action names the screen to open.
     */
    private Intent click(int widget, int viewId) {
        widgets.getViewFor(widget).findViewById(viewId).performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void stepsWidgetShowsStepsAndOpensStepsScreen() {
        int steps = place(StepsWidget.class, R.layout.widget_steps);
        HomeFragment.updateSteps(4321);
        assertEquals("4321", text(steps, R.id.text));
        Intent open = click(steps, R.id.steps_layout_main);
        assertEquals("open_steps_fragment", open.getAction());
        // Building MainActivity from the widget's intent puts the steps fragment in the content
        // area.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof StepsFragment);
    }

    @Test
    public void eachWidgetShowsItsValueAndOpensItsScreen() {
        int calories = place(CaloriesWidget.class, R.layout.widget_calories);
        int goal = place(GoalWidget.class, R.layout.widget_goal);
        int pulse = place(PulseWidget.class, R.layout.widget_pulse);
        int battery = place(BatteryWidget.class, R.layout.widget_battery);
        int sleep = place(SleepWidget.class, R.layout.widget_sleep);
        int weight = place(WeightWidget.class, R.layout.widget_weight);

        HomeFragment.updateSteps(12000);
        HeartrateUtil.setLastHeartrate(72);
        MainService.deviceManager.batteryPercent = 64;
        // Battery and sleep fields are set before their request calls push them to the widgets;
        // weight is only requested, so it shows the 70 from setUp.
        BatteryWidget.requestBatteryUpdate(context);
        MainService.deviceManager.sleepHours = 7;
        MainService.deviceManager.sleepMinutes = 10;
        SleepWidget.requestSleepUpdate(context);
        WeightWidget.requestWeightUpdate(context);

        // Calories come from the same AppUtils helper with the setUp weight of 70.
        assertEquals(String.valueOf(AppUtils.stepsToCalories(12000, 70f)), text(calories, R.id.text));
        // 12000 steps against the 8000 goal gives 12000 × 100 / 8000 = 150.
        assertEquals("150", text(goal, R.id.text));
        assertEquals("72", text(pulse, R.id.text));
        assertEquals("64", text(battery, R.id.text));
        assertEquals("7 10", text(sleep, R.id.hour) + " " + text(sleep, R.id.minute));
        assertEquals("70.0", text(weight, R.id.text));

        assertEquals("open_steps_fragment", click(calories, R.id.calories_layout_main).getAction());
        assertEquals("open_steps_fragment", click(goal, R.id.goal_layout_main).getAction());
        assertEquals("open_heartrate_fragment", click(pulse, R.id.pulse_layout_main).getAction());
        assertEquals("open_battery_popup", click(battery, R.id.battery_layout_main).getAction());
        assertEquals("open_sleep_fragment", click(sleep, R.id.sleep_layout_main).getAction());
        assertEquals("open_weight_fragment", click(weight, R.id.weight_layout_main).getAction());
    }

    @Test
    public void distanceAndWeightFollowTheUnitSetting() {
        int distance = place(DistanceWidget.class, R.layout.widget_distance);
        int weight = place(WeightWidget.class, R.layout.widget_weight);

        HomeFragment.updateSteps(100);
        // At 100 steps, the widget shows the raw calculateDistance value for height 175 in metres.
        assertEquals(String.valueOf(AppUtils.calculateDistance(100, 175)), text(distance, R.id.text));
        assertEquals(context.getString(R.string.unit_m), text(distance, R.id.unit));

        HomeFragment.updateSteps(20000);
        // At 20000 steps, the same value divided by 1000 is shown in kilometres to one decimal.
        float km = AppUtils.calculateDistance(20000, 175) / 1000f;
        // String.format uses the default locale, which may write a comma, while the widget text
        // uses a dot.
        assertEquals(String.format("%.1f", km).replace(",", "."), text(distance, R.id.text));
        assertEquals(context.getString(R.string.unit_km), text(distance, R.id.unit));

        MainService.settings.distanceUnit = 1;
        // Steps and weight are pushed again after the unit change so that both widgets redraw
        // under it.
        HomeFragment.updateSteps(20000);
        WeightWidget.requestWeightUpdate(context);
        assertEquals(context.getString(R.string.unit_mi), text(distance, R.id.unit));
        // 70 kg in pounds is 70 × 2.2046 ≈ 154.32.
        assertEquals("154.32", text(weight, R.id.text));
        assertEquals("open_steps_fragment", click(distance, R.id.distance_layout_main).getAction());
    }
}
