/*
 * Robolectric tests of the function-button profile screens: the profile list in MainActivity, the
 * FuncButtonProfileSettingsActivity editor and the player chooser. Each test starts the service,
 * drives the activities as a user would, and checks three things: the rows in FuncButtonProfileDb,
 * the selected id in MainService.settings and the profile held by MainService.mediaController. An
 * edit made in the editor must reach the database, the running controller, the list labels and the
 * toolbar title together. Deleting a profile also removes its actions.
 */
package evmero.amazfitmaster.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.widget.SwitchCompat;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.func_button.FuncButtonProfileSettingsActivity;
import evmero.amazfitmaster.func_button.PlayerPackageChooseActivity;
import evmero.amazfitmaster.view.material_preference.CustomEditTextPreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import unnamed.AppInfo;
import unnamed.FuncButtonActionDB;
import unnamed.FuncButtonProfileDb;
import unnamed.FuncButtonProfileInfo;
import unnamed.MediaHandler;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class FuncButtonProfileTest {
    /**
     * Set by openScreen and used afterwards to find views and to read the activities it starts.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.startService();
    }

    /**
     * Shows the function-button screen in a fresh MainActivity and runs the fragment transaction
     * at once, so the list view exists when it is looked up.
     */
    private ListView openScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_func_button);
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.findViewById(R.id.list);
    }

    @Test
    public void profileIsCreatedEditedAndDeleted() {
        ListView list = openScreen();
        // Startup leaves one profile, "Profile 1", checked at position 0.
        assertEquals(1, list.getCount());
        assertEquals("Profile 1", list.getItemAtPosition(0));
        assertEquals(0, list.getCheckedItemPosition());
        // rows follow the screen's (dark) theme
        assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());

        activity.findViewById(R.id.add_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FuncButtonProfileSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the add button's intent, the editor creates "Profile 2" and makes it current.
        // Once the looper runs, the settings id, the list's checked row 1 and the controller's
        // profile all switch to it.
        FuncButtonProfileSettingsActivity editor =
                Robolectric.buildActivity(FuncButtonProfileSettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        FuncButtonProfileInfo created = FuncButtonProfileDb.getRow(MainService.settings.funcButtonProfileId);
        assertEquals("Profile 2", created.name);
        assertEquals(2, list.getCount());
        assertEquals(1, list.getCheckedItemPosition());
        assertEquals(created.id, MainService.mediaController.currentProfile.id);

        SettingsFragment screen = editor.getSettingsFragment();
        ((CustomEditTextPreference) screen.findPreference("name")).setText("Running");
        ((IntEditTextPreference) screen.findPreference("time_interval")).setText("250");
        ((CheckBoxPreference) screen.findPreference("headset_disconnect")).setChecked(true);
        ((ListPreference) screen.findPreference("show_track_name")).setValue("2");
        // The four preference changes are saved once the looper runs: the name, the interval, the
        // headset flag and the track-name value 2 land in the row. The interval also reaches the
        // running controller, and its summary reads "250 ms".
        ShadowLooper.idleMainLooper();
        FuncButtonProfileInfo edited = FuncButtonProfileDb.getRow(created.id);
        assertEquals("Running", edited.name);
        assertEquals(250, edited.timeInterval);
        assertEquals(1, edited.headsetDisconnect);
        assertEquals(2, edited.showTrackName);
        assertEquals(250, MainService.mediaController.currentProfile.timeInterval);
        assertEquals("250 ms", screen.findPreference("time_interval").getSummary().toString());
        // The new name also relabels the list row and the editor's toolbar.
        assertEquals("Running", list.getItemAtPosition(1));
        assertEquals("Running", editor.toolbar.getTitle().toString());

        // The action goes to the current profile, the one just created, so the delete can be
        // checked to remove its actions too.
        Func.addAction(1, MediaHandler.ACTION_NEXT, MediaHandler.ACTION_NONE);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_delete));
        assertTrue(editor.isFinishing());
        assertNull(FuncButtonProfileDb.getRow(created.id));
        assertTrue(FuncButtonActionDB.getList(created.id).isEmpty());
        assertEquals(1, list.getCount());
        // After the delete, the settings point at the first remaining profile.
        assertEquals(FuncButtonProfileDb.getList().get(0).id, MainService.settings.funcButtonProfileId);
    }

    @Test
    public void lastProfileStaysAndTheProfileCountIsBounded() {
        // Without an intent the editor opens the current profile, here the only one, so the delete
        // is refused with a toast and the profile stays.
        ActivityController<FuncButtonProfileSettingsActivity> editor =
                Robolectric.buildActivity(FuncButtonProfileSettingsActivity.class).setup();
        editor.get().onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_delete));
        ShadowLooper.idleMainLooper();
        editor.pause().stop().destroy();
        assertEquals("The last profile cannot be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FuncButtonProfileDb.getList().size());

        // Nine of the ten "new_profile" editors each add a profile, from "Profile 2" to "Profile
        // 10". The tenth finds 10 already stored and is refused with the toast, leaving "Profile
        // 10" current.
        Intent add = new Intent().putExtra("new_profile", true);
        for (int i = 0; i < 10; i++)
            Robolectric.buildActivity(FuncButtonProfileSettingsActivity.class, add).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(10, FuncButtonProfileDb.getList().size());
        assertEquals("Profile 10", Func.profile().name);
        assertEquals("At most 10 profiles can be created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerIsChosenFromTheInstalledApps() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo player = new PackageInfo();
        player.packageName = "com.example.player";
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        player.applicationInfo.nonLocalizedLabel = "Player";
        // A package labelled "Player" is installed in the shadow package manager for the chooser
        // to list.
        shadowOf(app.getPackageManager()).installPackage(player);
        ListView list = openScreen();
        Func.addAction(1, MediaHandler.ACTION_NEXT, MediaHandler.ACTION_NONE);
        // With no intent the editor shows the current profile, which has no player yet.
        FuncButtonProfileSettingsActivity editor = Robolectric.buildActivity(FuncButtonProfileSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Preference choice = editor.getSettingsFragment().findPreference("player_package");
        assertEquals("Not chosen", choice.getSummary().toString());

        choice.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<PlayerPackageChooseActivity> chooser =
                Robolectric.buildActivity(PlayerPackageChooseActivity.class, intent).setup();
        ((SwitchCompat) chooser.get().findViewById(R.id.show_all_apps)).setChecked(true);
        // With all apps shown, the chooser's list starts with the "Not chosen" entry, so the scan
        // for the installed package starts at position 1.
        ListView apps = chooser.get().findViewById(R.id.apps_list);
        assertEquals("Not chosen", ((AppInfo) apps.getItemAtPosition(0)).name);
        int position = 1;
        while (!((AppInfo) apps.getItemAtPosition(position)).packageName.equals(player.packageName))
            position++;
        // Picking the row finishes the chooser and stores the package in the profile, and the
        // editor's summary then shows the app's label.
        apps.performItemClick(null, position, 0);
        assertTrue(chooser.get().isFinishing());
        chooser.pause().stop().destroy();
        assertEquals(player.packageName, Func.profile().playerPackage);
        assertEquals("Player", choice.getSummary().toString());

        // chosen last: a tap on the list still hands the stored player to the button
        list.performItemClick(null, 0, 0);
        MainService.settings.funcButtonEnabled = 1;
        // The press reaches the chosen player as a broadcast addressed to its package.
        Func.press(1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(player.packageName, sent.get(sent.size() - 1).getPackage());
    }
}
