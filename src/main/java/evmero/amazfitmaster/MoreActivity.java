/*
 * Shows a screen with two link buttons, themed and tinted from static settings kept on
 * MainActivity. onCreate applies the light or dark theme before super.onCreate, wires the
 * toolbar's up arrow to back navigation, and publishes the application context and this instance
 * through static fields. Each button closes this screen and then opens its link in whatever app
 * handles a view intent.
 */
package evmero.amazfitmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

public class MoreActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the application context, so it outlives this activity; null until the
     * first onCreate has run.
     */
    public static Context appContext;
    /**
     * Holds the most recent instance; nothing here clears it after finish, so it keeps pointing at
     * the last screen until another onCreate replaces it.
     */
    public static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView, otherwise the layout
        // inflates with the manifest theme.
        if (MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Transparent);
        else
            setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_activity);

        appContext = getApplicationContext();

        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar skip all action bar setup; getSupportActionBar only returns
        // the bar after setSupportActionBar, so the calls below depend on that order.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.our_projects));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor)); //Установим цвет темы экрана
            toolbar.setTitleTextColor(0xffffffff); //Переведем цвет шрифта в белый

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Unlike the toolbar, the drawer layout is not null-checked, so the layout must contain
        // drawer_layout for onCreate to finish.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        Button openPuzzlebotButton = findViewById(R.id.open_puzzlebot);
        if(openPuzzlebotButton!=null){
            openPuzzlebotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish only schedules the close, so startActivity on the next lines still
                    // runs from this activity.
                    finish();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chatbots.example/?r=am"));
                    startActivity(browserIntent);
                }
            });
        }

        Button openMiBandMasterButton = findViewById(R.id.open_mibandmaster);
        if(openMiBandMasterButton!=null){
            openMiBandMasterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.bandapp"));
                    startActivity(browserIntent);
                }
            });
        }
    }
}
