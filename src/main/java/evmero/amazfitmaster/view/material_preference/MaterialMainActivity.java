/*
 * Hosts a settings screen made of a toolbar, used as the action bar, and a SettingsFragment placed
 * in the body layout. onCreate reads toolbarColor, title and preferenceKey once, so callers must
 * set them before it runs; only setToolbarTitle also updates a toolbar that already exists.
 * enableHomeButton, refreshPreferences and notifyPreferenceChanged forward to the
 * PreferenceCallbacks listener given to setCallbacks, and do nothing while none is set. A static
 * fragmentManager exposes the support fragment manager of the latest created or resumed instance.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import unnamed.SettingsFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class MaterialMainActivity extends AppCompatActivity {
    public int toolbarColor;
    public Toolbar toolbar;
    public String title,preferenceKey;
    /**
     * This is static, so it holds the manager of the most recently created or resumed instance; each
     * onCreate and onResume overwrite it, and it is cleared when that instance is destroyed.
     */
    public static FragmentManager fragmentManager;
    public SettingsFragment settingsFragment;
    /**
     * Stays null until setCallbacks is called. Each forwarding method checks it, so events sent
     * before then are dropped.
     */
    public MaterialMainActivity.PreferenceCallbacks callbacks = null;
    public SettingsFragment getSettingsFragment()
    {
        return settingsFragment;
    }
    public void enableHomeButton() {
        if (callbacks != null)
            callbacks.setHomeEnabled(true);
    }
    public void refreshPreferences()
    {
        if (callbacks != null)
            callbacks.refreshPreferences2();
    }
    public void notifyPreferenceChanged(SharedPreferences prefs, String key)
    {
        if (callbacks != null)
            callbacks.onPreferenceChanged(prefs, key);
    }
    public void setCallbacks(PreferenceCallbacks callbacks) {
        this.callbacks = callbacks;
    }
    /**
     * Only stores the colour. onCreate later applies it to the action bar and the status bar, and
     * a screen that is already shown is not repainted.
     */
    public void setToolbarColor(int color) {
        toolbarColor = color;
    }
    /**
     * When the toolbar is already inflated, the title changes at once. Otherwise onCreate applies
     * the stored title.
     */
    public void setToolbarTitle(String title) {
        this.title = title;
        if (toolbar != null)
            toolbar.setTitle(title);
    }
    public void setPreferenceKey(String key) {
        this.preferenceKey = key;
    }
    
    /**
     * Receives the events that the activity forwards. refreshPreferences2 runs when
     * refreshPreferences is called.
     */
    public interface PreferenceCallbacks {
        void setHomeEnabled(boolean b);

        void onPreferenceChanged(SharedPreferences prefs, String key);
        void refreshPreferences2();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight : R.style.AppThemeDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_settings_activity);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // use the toolbar as action bar: up button, title, background colour and back arrow
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarColor));
            Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setHomeAsUpIndicator(arrow);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        // setStatusBarColor exists only from API 21. The flag is needed for the window to paint
        // the status bar background.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(toolbarColor);
        }
        settingsFragment = new SettingsFragment();
        // The key is handed over before the transaction is committed, so the fragment already has
        // it when it is attached.
        settingsFragment.preferenceXml = preferenceKey;
        // show the settings fragment in the body layout
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.materialpref_bodylayout, settingsFragment);
        tr.commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager = getSupportFragmentManager();
    }
    @Override
    protected void onDestroy() {
        // A newer instance may already have overwritten the static field, so it is cleared only
        // while it still refers to this instance's manager.
        if (fragmentManager == getSupportFragmentManager())
            fragmentManager = null;
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's navigation click goes through onBackPressed, while a home item from the
        // menu finishes the activity directly.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
