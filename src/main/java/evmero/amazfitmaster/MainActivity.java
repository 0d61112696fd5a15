/*
 * Sets up the launcher and routes every screen change through one place. onCreate reads the theme
 * flags from the private "Settings" preferences and applies them before super.onCreate, then fills
 * the static colours and wires the toolbar and drawer. It then either sends the user to
 * PermissionsActivity or starts MainService. updateNavigationMenu rebuilds the drawer from the
 * menu-items setting. showScreen turns a drawer id into a fragment that replaces
 * R.id.content_main, and widget intents reach it through openScreen from both onCreate and
 * onNewIntent. The statics are shared with other screens and the service, and each drawer
 * selection also passes through showAdvertIfDue.
 */
package evmero.amazfitmaster;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import evmero.amazfitmaster.heartrate.HeartrateSettingsActivity;
import evmero.amazfitmaster.settings.AntiLostSettingsActivity;
import evmero.amazfitmaster.settings.ChooseWatchfaceActivity;
import evmero.amazfitmaster.settings.ConnectionSettingsActivity;
import evmero.amazfitmaster.settings.DataSettingsActivity;
import evmero.amazfitmaster.settings.GoogleFitSyncActivity;
import evmero.amazfitmaster.settings.LiftWristBrightSettingsActivity;
import evmero.amazfitmaster.settings.SedentaryConfigSettingsActivity;
import evmero.amazfitmaster.settings.UiSettingsActivity;
import evmero.amazfitmaster.settings.UpdateFwActivity;
import evmero.amazfitmaster.settings.UserInfoSettingsActivity;
import evmero.amazfitmaster.sleep.SleepSettingsActivity;
import evmero.amazfitmaster.weather.WeatherSettingsActivity;
import evmero.amazfitmaster.weight.WeightFragment;
import evmero.amazfitmaster.weight.WeightSettingsActivity;

import java.util.ArrayList;

import unnamed.AlarmFragment;
import unnamed.AppNotificationFragment;
import unnamed.CallNotificationController;
import unnamed.CommandHelper;
import unnamed.FuncButtonManager;
import unnamed.HeartrateFragment;
import unnamed.HomeFragment;
import unnamed.MainPageFragment;
import unnamed.NotificationController;
import unnamed.NotifyItem;
import unnamed.PreferenceAdapter;
import unnamed.PreferenceItem;
import unnamed.ReminderScheduler;
import unnamed.Settings;
import unnamed.SmsNotificationFragment;
import unnamed.StatsFragment;
import unnamed.StepsFragment;

/**
 * The launcher: toolbar, navigation drawer and the screen shown in R.id.content_main. Its statics
 * (theme flags, colours, views and state) are read by the screens and by MainService.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Read from preferences at the start of onCreate; other classes read them statically, so they
     * hold the values of the most recently created activity.
     */
    public static boolean lightTheme, lightNotification, transparentNotification, statusbarChangeColor;
    /**
     * Assigned before anything else in onCreate, so code reading it must run after an activity has
     * been created.
     */
    public static SharedPreferences preferences;

    /**
     * Filled by loadColors. colorBackground, textColor, colorLine and selectionColor depend on
     * lightTheme, so loadColors has to run after the flag is read.
     */
    public static int toolbarColor, themeColor, colorPrimary, colorBackground, textColor, colorLine, labelColor, selectionColor;
    /**
     * Fixed colours that do not depend on the theme; SleepChartExt paints light sleep with
     * moduleSleep and deep sleep with moduleSleepDark.
     */
    public static int moduleSteps, moduleHeartrate, moduleWeight, moduleSleep, moduleWeightDark, moduleSleepDark;

    /**
     * Set in onCreate and nulled in onDestroy; the static helpers check them for null because they
     * can be called while no activity exists.
     */
    public static ActionBar actionBar;
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;

    /**
     * Both point at the live instance and are cleared together in onDestroy; updateNavigationMenu
     * and loadAdvert do nothing while context is null.
     */
    public static Context context;
    public static MainActivity activity;
    /**
     * Starts true and stays true until the first onResume; onPause sets it back through
     * notifyPaused.
     */
    public static boolean paused = true;
    /**
     * The id last shown by showScreen, after unknown ids are mapped to home, so a rebuilt drawer
     * can check the same entry again.
     */
    public static int selectedItemId;
    public static FragmentManager fragmentManager;

    /** Screen switches since the last advert; every advertInterval-th one shows an advert to free users. */
    public static int advertCounter;
    /**
     * With 5, the fifth counted screen switch of a free user shows an advert, and the count
     * restarts.
     */
    public static int advertInterval = 5;
    /**
     * Created lazily by loadAdvert on first use and then reused for every later load.
     */
    public static InterstitialAd interstitialAd;

    /** The drawer entries in NotifyItem.ItemType order; FIND has no screen and no entry. */
    public static final int[] MENU_IDS = {R.id.action_sleep, R.id.action_steps, R.id.action_heartrate, R.id.action_weight,
            R.id.action_alarm, R.id.action_app, R.id.action_call, R.id.action_sms, R.id.action_func_button,
            R.id.action_events, R.id.action_reminders, R.id.action_stats, 0, R.id.action_more};
    /**
     * Parallel to MENU_IDS: the same index gives the entry's title, and the 0 at index 12 matches
     * the 0 id, so that type gets neither an item nor a title.
     */
    public static final int[] MENU_TITLES = {R.string.sleep, R.string.steps, R.string.heartrate, R.string.weight,
            R.string.alarms, R.string.app_notifications, R.string.calls, R.string.sms, R.string.func_button,
            R.string.events, R.string.reminders, R.string.stats, 0, R.string.more};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are read and the theme set before super.onCreate, because the theme has to be
        // in place before the activity inflates any views.
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        lightTheme = preferences.getBoolean("light_theme", Settings.defaultLightTheme);
        lightNotification = preferences.getBoolean("light_notification", Settings.defaultLightNotification);
        transparentNotification = preferences.getBoolean("transparent_notification", Settings.defaultTransparentNotification);
        statusbarChangeColor = preferences.getBoolean("statusbar_change_color", Settings.defaultStatusbarChangeColor);
        setTheme(lightTheme ? R.style.AppThemeLight : R.style.AppThemeDark);
        // Runs after lightTheme is known, since several colours are picked by it.
        loadColors();

        // The statics are assigned only after super.onCreate, so they refer to a fully created
        // activity.
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home-as-up button serves as the drawer toggle, handled in onOptionsItemSelected; its
        // icon is black on the light theme and white on the dark one.
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(lightTheme ? R.drawable.ic_menu_black_24dp : R.drawable.ic_menu_white_24dp);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        fragmentManager = getSupportFragmentManager();

        // Without storage permission PermissionsActivity is opened and the service is not started
        // here. Otherwise MainService is started in the foreground only while MainService.context
        // is null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermissionsActivity.class));
        } else if (MainService.context == null) {
            ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
        }

        // The drawer is built before any screen is shown, so setCheckedItem in showScreen can find
        // the entry.
        updateNavigationMenu();
        // Home is shown only on a fresh start with no widget action; when saved state exists, the
        // fragment manager restores the previous screen instead.
        if (!openScreen(getIntent().getAction()) && savedInstanceState == null)
            showScreen(R.id.action_home);
    }

    /**
     * Recomputes every static colour; the values come from the current resources and the
     * lightTheme flag.
     */
    public void loadColors() {
        // toolbarColor starts equal to colorPrimary; screens such as MoreFragment paint the
        // toolbar with it.
        toolbarColor = colorPrimary = getResources().getColor(R.color.colorPrimary);
        themeColor = getResources().getColor(R.color.colorAccent);
        colorBackground = getResources().getColor(lightTheme ? R.color.colorBackground_ThemeLight : R.color.colorBackground_ThemeDark);
        textColor = lightTheme ? Color.BLACK : Color.WHITE;
        labelColor = Color.GRAY;
        colorLine = lightTheme ? Color.LTGRAY : Color.DKGRAY;
        selectionColor = lightTheme ? Color.WHITE : Color.BLACK;
        moduleSteps = Color.rgb(0x43, 0xA0, 0x47);
        moduleHeartrate = Color.rgb(0xE5, 0x39, 0x35);
        moduleWeight = Color.rgb(0x8E, 0x24, 0xAA);
        moduleSleep = Color.rgb(0x39, 0x49, 0xAB);
        moduleWeightDark = Color.rgb(0x4A, 0x14, 0x8C);
        moduleSleepDark = Color.rgb(0x1A, 0x23, 0x7E);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents delivered to this instance go through the same mapping; an unknown or null
        // action leaves the current screen in place.
        openScreen(intent.getAction());
    }

    /** Widgets open a screen by action; returns false for any other action. */
    public boolean openScreen(String action) {
        // A null action returns false, which lets onCreate fall back to the home screen.
        if (action == null)
            return false;
        if (action.equals("open_steps_fragment"))
            showScreen(R.id.action_steps);
        else if (action.equals("open_heartrate_fragment"))
            showScreen(R.id.action_heartrate);
        else if (action.equals("open_sleep_fragment"))
            showScreen(R.id.action_sleep);
        else if (action.equals("open_weight_fragment"))
            showScreen(R.id.action_weight);
        else if (action.equals("open_battery_popup")) {
            // The battery popup opens over the home screen, which is shown first under it.
            showScreen(R.id.action_home);
            startActivity(new Intent(this, evmero.amazfitmaster.battery.BatteryPopup.class));
        } else
            return false;
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyPaused();
    }

    public static void notifyPaused() {
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only if this instance still owns them, so a newer activity that
        // already replaced them keeps its references.
        if (activity == this) {
            activity = null;
            context = null;
            actionBar = null;
            drawerLayout = null;
            navigationView = null;
        }
    }

    /** The shared toolbar menu: a hidden settings item that the screens hide before adding their own. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screens add their own items to this menu.
        getMenuInflater().inflate(R.menu.toolbar_menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button opens the drawer from the start edge; all other items go to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(android.view.Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before the screen changes, and the switch is then counted for adverts;
        // returning true marks the item as selected.
        drawerLayout.closeDrawers();
        showScreen(item.getItemId());
        showAdvertIfDue();
        return true;
    }

    /** Puts the screen of a drawer entry into R.id.content_main. */
    public void showScreen(int itemId) {
        // Any id outside the list, including R.id.action_home and 0, falls through to
        // HomeFragment. For example, openScreen("open_battery_popup") passes action_home and lands
        // here.
        Fragment fragment;
        if (itemId == R.id.action_sleep) fragment = new MainPageFragment();
        else if (itemId == R.id.action_steps) fragment = new StepsFragment();
        else if (itemId == R.id.action_heartrate) fragment = new HeartrateFragment();
        else if (itemId == R.id.action_weight) fragment = new WeightFragment();
        else if (itemId == R.id.action_alarm) fragment = new AlarmFragment();
        else if (itemId == R.id.action_app) fragment = new AppNotificationFragment();
        else if (itemId == R.id.action_call) fragment = new CallNotificationController();
        else if (itemId == R.id.action_sms) fragment = new SmsNotificationFragment();
        else if (itemId == R.id.action_func_button) fragment = new FuncButtonManager();
        else if (itemId == R.id.action_events) fragment = new NotificationController();
        else if (itemId == R.id.action_reminders) fragment = new ReminderScheduler();
        else if (itemId == R.id.action_stats) fragment = new StatsFragment();
        else if (itemId == R.id.action_more) fragment = new MoreFragment();
        else {
            // The id is rewritten so selectedItemId and the checked drawer entry say home rather
            // than the unknown id.
            itemId = R.id.action_home;
            fragment = new HomeFragment();
        }
        selectedItemId = itemId;
        // An entry switched off in the menu settings has no item, so nothing is checked for it.
        if (navigationView != null && navigationView.getMenu().findItem(itemId) != null)
            navigationView.setCheckedItem(itemId);
        // commitAllowingStateLoss lets the switch run even after the state has been saved, at the
        // cost that the change may not be restored if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commitAllowingStateLoss();
    }

    /**
     * Rebuilds the drawer from settings.appMenuItems (order and on/off). Text that NotifyItem
     * can't parse leaves every entry on, in the default order. Safe to call from any thread.
     */
    public static void updateNavigationMenu() {
        // Called off the main thread, it reposts itself to the main looper and returns, so the
        // menu is only ever touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateNavigationMenu();
                }
            });
            return;
        }
        // With no live drawer there is nothing to rebuild.
        if (navigationView == null || context == null)
            return;
        ArrayList<NotifyItem> items = new ArrayList<>();
        // Uses the service's setting when the service has loaded settings, and the built-in
        // default otherwise.
        String text = MainService.settings != null ? MainService.settings.appMenuItems : Settings.defaultAppMenuItems;
        // On null text, a failed parse or an empty result, the list becomes one enabled item per
        // ItemType in values() order.
        if (text == null || !NotifyItem.parseText(items, text) || items.isEmpty()) {
            items.clear();
            for (NotifyItem.ItemType type : NotifyItem.ItemType.values())
                items.add(new NotifyItem(type.getId(), type.getId() + 1, true));
        }
        Menu menu = navigationView.getMenu();
        // The menu is cleared and home is added first, so home is present whatever the settings
        // say.
        menu.clear();
        menu.add(Menu.NONE, R.id.action_home, Menu.NONE, R.string.home).setCheckable(true);
        for (NotifyItem item : items) {
            // Skips types outside MENU_IDS, types with a 0 id such as index 12, and disabled
            // items. For example, an item of type 12 or one switched off never appears.
            if (item.type < 0 || item.type >= MENU_IDS.length || MENU_IDS[item.type] == 0 || !item.isEnable())
                continue;
            // A type listed twice is added once, at the place of its first occurrence.
            if (menu.findItem(MENU_IDS[item.type]) == null)
                menu.add(Menu.NONE, MENU_IDS[item.type], Menu.NONE, MENU_TITLES[item.type]).setCheckable(true);
        }
        // The previously shown screen stays checked if its entry survived the rebuild.
        if (menu.findItem(selectedItemId) != null)
            navigationView.setCheckedItem(selectedItemId);
        String device = MainService.settings != null ? MainService.settings.name : "";
        // The subtitle shows the pro text when CommandHelper.refreshState() is true. Otherwise it
        // shows the device name, or an empty string while the service has no settings.
        actionBarSubtitle(CommandHelper.refreshState() ? context.getString(R.string.pro_version) : device);
    }

    public static void actionBarSubtitle(String text) {
        if (actionBar != null)
            actionBar.setSubtitle(text);
    }

    /** Counts screen switches and shows an advert to a free user on every advertInterval-th one. */
    public static void showAdvertIfDue() {
        // With interval 5 a free user sees nothing on switches 1 to 4. On the fifth the counter
        // returns to 0 and an advert is tried. For a pro user the counter keeps growing, so if
        // refreshState later turns false the next switch shows one at once.
        advertCounter++;
        if (advertCounter >= advertInterval && !CommandHelper.refreshState()) {
            advertCounter = 0;
            showAdvert();
        }
    }

    /**
     * Needs a live context. It creates the ad with the unit id on first use and starts a request
     * only when none is already loaded.
     */
    public static void loadAdvert() {
        if (context == null)
            return;
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.advert_unit_id));
        }
        if (!interstitialAd.isLoaded())
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showAdvert() {
        // Loading is asynchronous, so when nothing was loaded beforehand this call only starts a
        // request and logs. A later due switch can then show the loaded ad.
        loadAdvert();
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else
            Log.d("MBM", "MainActivity.showAdvert: no advert loaded");
    }

    /** The drawer's More entry: the settings screens, then the page about other projects. */
    public static class MoreFragment extends Fragment {
        /**
         * SCREENS and TITLES are parallel, with 15 entries each; row i shows TITLES[i] and opens
         * SCREENS[i], so the two arrays must be changed together.
         */
        public static final Class[] SCREENS = {ConnectionSettingsActivity.class, UserInfoSettingsActivity.class,
                UiSettingsActivity.class, DataSettingsActivity.class, HeartrateSettingsActivity.class,
                SleepSettingsActivity.class, WeightSettingsActivity.class, WeatherSettingsActivity.class,
                AntiLostSettingsActivity.class, LiftWristBrightSettingsActivity.class, SedentaryConfigSettingsActivity.class,
                ChooseWatchfaceActivity.class, UpdateFwActivity.class, GoogleFitSyncActivity.class, MoreActivity.class};
        public static final int[] TITLES = {R.string.connection, R.string.user_info, R.string.interface_settings,
                R.string.data, R.string.heartrate, R.string.sleep, R.string.weight, R.string.weather,
                R.string.anti_lost, R.string.lift_wrist_bright, R.string.sedentary_config,
                R.string.watchface, R.string.update_firmware, R.string.google_fit, R.string.our_projects};

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Shows the toolbar again and sets its title and colour, undoing whatever a previous
            // screen left on it.
            if (actionBar != null) {
                actionBar.show();
                actionBar.setTitle(R.string.more);
                actionBar.setBackgroundDrawable(new ColorDrawable(toolbarColor));
            }
            // The status bar follows the toolbar colour only when that setting is on.
            if (statusbarChangeColor)
                drawerLayout.setStatusBarBackgroundColor(toolbarColor);
            ListView list = new ListView(getActivity());
            list.setId(R.id.list);
            ArrayList<PreferenceItem> items = new ArrayList<>();
            for (int i = 0; i < SCREENS.length; i++)
                items.add(new PreferenceItem(getString(TITLES[i]), "", R.drawable.ic_apps_white_24dp));
            list.setAdapter(new PreferenceAdapter(getActivity(), items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes SCREENS directly, because the adapter's items
                    // were created in the same order.
                    startActivity(new Intent(getActivity(), SCREENS[position]));
                }
            });
            return list;
        }
    }
}
