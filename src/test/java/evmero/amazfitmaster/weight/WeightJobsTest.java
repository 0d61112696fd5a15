/*
 * Drives the weight screens under Robolectric through six flows. These are manual entry of a
 * measurement, creating, editing and deleting a profile, moving a guest reading to a profile, the
 * body-parameter blocks with their colours and popup, picking and unpairing a scale, and the
 * welcome pages. setUp starts the service and builds a MainActivity. openWeight switches that
 * activity to the weight fragment, and nextStarted takes the next activity intent recorded for the
 * application. Results are read from MainService.settings, ProfileRepository, WeightDB and static
 * views of the screens. Several steps therefore idle the main looper or run pending fragment
 * transactions before their effect is checked.
 */
package evmero.amazfitmaster.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.os.Looper;
import android.support.v7.preference.EditTextPreference;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.settings.WelcomePageActivity;
import unnamed.HeartrateFragment;
import unnamed.Measurement;
import unnamed.MeasurementHelper;
import unnamed.ProfileItem;
import unnamed.ProfileRepository;
import unnamed.ScaleReading;
import unnamed.Settings;
import unnamed.WeightDB;

@RunWith(RobolectricTestRunner.class)
public class WeightJobsTest {
    /**
     * The activity built in setUp; the weight fragment and the blocks clicked later live inside
     * it.
     */
    MainActivity main;

    @Before
    public void setUp() {
        TestApp.startService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    WeightFragment openWeight() {
        // Runs the transaction at once so the fragment can be looked up in content_main right
        // after.
        main.showScreen(R.id.action_weight);
        main.getSupportFragmentManager().executePendingTransactions();
        return (WeightFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    Intent nextStarted() {
        // Each call takes one recorded intent, so tests read intents in the order the screens
        // started them.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void measurementAddedByHandShowsOnScreenAndInItsProfile() {
        WeightFragment fragment = openWeight();
        // No rows yet, so the summary shows the no-data text.
        assertEquals(main.getString(R.string.no_data), WeightFragment.summaryText.getText().toString());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_add));
        Intent add = nextStarted();
        assertEquals(WeightMeasureEditActivity.class.getName(), add.getComponent().getClassName());

        WeightMeasureEditActivity edit = Robolectric.buildActivity(WeightMeasureEditActivity.class, add).setup().get();
        ((EditTextPreference) edit.getSettingsFragment().findPreference("weight")).setText("82.5");
        // Setting the weight stores the row; idling lets the summary refresh before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The current profile must hold exactly the one new row, 82.5 kg.
        ArrayList<Measurement> rows = WeightDB.getRecords(0, MainService.settings.weightProfileId);
        assertEquals(1, rows.size());
        assertEquals(82.5f, rows.get(0).weight, 0.001f);
        assertTrue(WeightFragment.summaryText.getText().toString().endsWith("82.5 kg"));
    }

    @Test
    public void profileIsCreatedEditedAndDeleted() {
        // refreshState() is true as written, so the one-profile limit for free users never stops the add button.
        WeightProfilesSettingsActivity list = Robolectric.buildActivity(WeightProfilesSettingsActivity.class).setup().get();
        // The list starts with the single first profile.
        assertEquals(1, WeightProfilesSettingsActivity.listView.getAdapter().getCount());
        list.findViewById(R.id.add_button).performClick();
        Intent add = nextStarted();
        assertEquals(WeightProfileEditActivity.class.getName(), add.getComponent().getClassName());

        ActivityController<WeightProfileEditActivity> controller = Robolectric.buildActivity(WeightProfileEditActivity.class, add).setup();
        WeightProfileEditActivity edit = controller.get();
        // Opening the edit screen has already created the profile and made it current, before any
        // field is set.
        int id = edit.profileInfo.id;
        assertEquals("Profile 2", ProfileRepository.getProfile(id).name);
        assertEquals(id, MainService.settings.weightProfileId);

        ((EditTextPreference) edit.getSettingsFragment().findPreference("name")).setText("Anna");
        ((EditTextPreference) edit.getSettingsFragment().findPreference("height")).setText("30");
        // A height of 30 is stored as 50, and the name edit also becomes the action bar title.
        ProfileItem stored = ProfileRepository.getProfile(id);
        assertEquals("Anna", stored.name);
        assertEquals(50, stored.height);
        assertEquals("Anna", edit.getSupportActionBar().getTitle().toString());
        // After the edit screen is torn down, the list shows both profiles.
        controller.pause().stop().destroy();
        assertEquals(2, WeightProfilesSettingsActivity.listView.getAdapter().getCount());

        WeightProfileEditActivity again = Robolectric.buildActivity(WeightProfileEditActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // Delete only opens a confirmation; the profile goes once the dialog's positive button is
        // clicked.
        assertTrue(again.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_delete)));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ProfileRepository.getProfile(id));
        // Back to one profile, and the edit screen finishes itself.
        assertEquals(1, WeightProfilesSettingsActivity.listView.getAdapter().getCount());
        assertTrue(again.isFinishing());
    }

    @Test
    public void guestReadingMovesToAProfile() {
        // A second profile gives the automatic assignment more than one candidate.
        int second = ProfileRepository.addProfile(new ProfileItem(-1, "Anna", 1, 165, 1, 1, 1990));
        MainService.settings.weightAutoProfile = 1;
        // Impedance is set so the moved row can later be checked for a positive fat rate.
        ScaleReading reading = new ScaleReading(0, 95.0f, 1700000000, true, true);
        reading.setImpedance(500);
        // Two profiles and none weighed yet: the reading belongs to no one.
        WeightDB.insertAdvData(reading, MeasurementHelper.fromWeight(reading.getValueKg()));
        // The reading is stored under the guest profile id, and the chooser screen is started for
        // it.
        assertNotNull(WeightDB.getLastRowByProfile(MeasurementHelper.guestProfileId));
        Intent choose = nextStarted();
        assertEquals(WeightChooseProfile.class.getName(), choose.getComponent().getClassName());

        WeightChooseProfile screen = Robolectric.buildActivity(WeightChooseProfile.class, choose).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.info)).getText().toString().endsWith("95.0 kg"));
        ListView profiles = screen.findViewById(R.id.list);
        // Selects the row at position 1 with the new profile's id as the item id; save then moves
        // the reading.
        profiles.performItemClick(null, 1, second);
        screen.findViewById(R.id.save_button).performClick();

        // Looked up by the reading's timestamp: the same row now carries the chosen profile and a
        // fat rate, and none is left for the guest.
        Measurement moved = WeightDB.getRow(1700000000);
        assertEquals(second, moved.profile);
        assertTrue(moved.fatRate > 0);
        assertNull(WeightDB.getLastRowByProfile(MeasurementHelper.guestProfileId));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bodyBlocksShowLevelColoursAndOpenTheParamPopup() {
        // Profile 1 as first created: male, 176 cm, born 1.1.1991.
        ScaleReading reading = new ScaleReading(0, 80.0f, 1592222400, true, true);
        reading.setImpedance(500);
        // Stored directly for profile 1, without going through the guest step.
        WeightDB.insertAdvData(reading, 1);
        openWeight();
        shadowOf(Looper.getMainLooper()).idle();

        // For 80 kg and impedance 500 with profile 1, the blocks show fat rate 24.5, visceral fat
        // 10 and bmr 1760.
        assertEquals("24.5", WeightFragment.fatRateValue.getText().toString());
        assertEquals("10", WeightFragment.visceralFatValue.getText().toString());
        assertEquals("1760", WeightFragment.bmrValue.getText().toString());
        // Each circle's filter must equal a SRC_OVER filter of one of the heart-rate zone colours.
        assertEquals(filter(HeartrateFragment.zoneColor4), WeightFragment.moistureCircle.getBackground().getColorFilter());
        assertEquals(filter(HeartrateFragment.zoneColor3), WeightFragment.fatRateCircle.getBackground().getColorFilter());
        // 10 is the visceral limit itself, which belongs to the band above it.
        assertEquals(filter(HeartrateFragment.zoneColor3), WeightFragment.visceralCircle.getBackground().getColorFilter());
        assertEquals(filter(HeartrateFragment.zoneColor2), WeightFragment.bmrCircle.getBackground().getColorFilter());

        // The fat-rate block opens the parameter popup with type 5.
        main.findViewById(R.id.fat_rate_block).performClick();
        Intent popup = nextStarted();
        assertEquals(WeightParamPopup.class.getName(), popup.getComponent().getClassName());
        assertEquals(5, popup.getIntExtra("type", -1));
        WeightParamPopup screen = Robolectric.buildActivity(WeightParamPopup.class, popup).setup().get();
        assertEquals("Fat rate", screen.getTitle().toString());
        View param = screen.findViewById(R.id.weight_param);
        // Lays out and draws the parameter view onto a 400×200 bitmap; the test passes if this
        // completes without an exception.
        param.layout(0, 0, 400, param.getMeasuredHeight());
        param.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void scaleIsPickedInSearchAndUnpaired() {
        // A bonded device named MIBCS is expected in the search list as soon as the screen opens.
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(scale).setName("MIBCS");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scale));
        WeightConnectionSettingsActivity connection = Robolectric.buildActivity(WeightConnectionSettingsActivity.class).setup().get();
        connection.getSettingsFragment().findPreference("pair_weight").performClick();
        Intent search = nextStarted();
        assertEquals(SearchWeightSettingsActivity.class.getName(), search.getComponent().getClassName());

        SearchWeightSettingsActivity screen = Robolectric.buildActivity(SearchWeightSettingsActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.deviceList.getAdapter().getCount());
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(found).setName("MIBCS");
        // A second device arrives through the scan callback, as a scan would deliver it.
        screen.scanCallback.onLeScan(found, -60, new byte[0]);
        // the list changes on the main thread, where its view is told
        assertEquals(1, screen.deviceList.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.deviceList.getAdapter().getCount());
        // Position 0, the bonded device, is chosen; next saves its address and closes the search.
        screen.deviceList.performItemClick(null, 0, 0);
        screen.nextButton.performClick();
        assertEquals("AA:BB:CC:DD:EE:FF", MainService.settings.weightMacAddress);
        assertTrue(screen.isFinishing());

        // Unpairing asks first, in a support-library dialog unlike the framework dialog used for
        // profile deletion.
        connection.getSettingsFragment().findPreference("unpair_weight").performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The address returns to Settings.defaultMacAddress and the summary is emptied.
        assertEquals(Settings.defaultMacAddress, MainService.settings.weightMacAddress);
        assertEquals("", connection.getSettingsFragment().findPreference("unpair_weight").getSummary().toString());
    }

    @Test
    public void welcomePagesStoreNameGenderUnitAndWeight() {
        WelcomePageActivity wizard = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        // Each next click needs its fragment transaction run before the next page's views can be
        // found.
        WelcomePageActivity.nextButton.performClick();
        wizard.getSupportFragmentManager().executePendingTransactions();
        ((EditText) wizard.findViewById(R.id.name)).setText("Bob");
        // Entering a name enables next.
        assertTrue(WelcomePageActivity.nextButton.isEnabled());
        WelcomePageActivity.nextButton.performClick();
        wizard.getSupportFragmentManager().executePendingTransactions();
        // Female is stored as gender 1.
        wizard.findViewById(R.id.female_gender).performClick();
        for (int page = 3; page <= 4; page++) {
            WelcomePageActivity.nextButton.performClick();
            wizard.getSupportFragmentManager().executePendingTransactions();
        }
        // Stored as distanceUnit 1, which also makes the weight page use pounds.
        wizard.findViewById(R.id.mile_unit).performClick();
        for (int page = 5; page <= 6; page++) {
            WelcomePageActivity.nextButton.performClick();
            wizard.getSupportFragmentManager().executePendingTransactions();
        }
        assertEquals("lbs", ((TextView) wizard.findViewById(R.id.weight_unit)).getText().toString());
        ((EditText) wizard.findViewById(R.id.weight)).setText("500");

        // Each value is stored as soon as it is entered, without finishing the wizard.
        assertEquals("Bob", MainService.settings.name);
        assertEquals(1, MainService.settings.userInfoGender);
        // 500 lb lies inside 45..1000 and converts as 500 × 0.45359 ≈ 226.8 kg.
        assertEquals(1, MainService.settings.distanceUnit);
        // Pounds are clamped to 45..1000 and stored in kilograms.
        assertEquals(226.8f, MainService.settings.userInfoWeight, 0.01f);
        ((EditText) wizard.findViewById(R.id.weight)).setText("");
        // An empty weight field falls back to Settings.bodyWeightKg.
        assertEquals(Settings.bodyWeightKg, MainService.settings.userInfoWeight, 0.01f);
    }

    static PorterDuffColorFilter filter(int color) {
        // The filter the circles are expected to hold; assertEquals compares it by its colour and
        // mode.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_OVER);
    }
}
