/*
 * Onboarding wizard of seven pages, indexed 0 to 6, that shows one fragment at a time in
 * content_main. The Prev and Next buttons move currentPage and call showPage. Prev on page 0
 * closes the wizard, and Next on page 6 closes it and opens SearchSettingsActivity. The buttons
 * and fragment manager are kept in static fields, shared through the class rather than an
 * instance.
 */
package evmero.amazfitmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import evmero.amazfitmaster.R;

import unnamed.BirthdayFragment;
import unnamed.HeightFragment;
import unnamed.IntroFragment;
import unnamed.NameFragment;
import unnamed.UnitFragment;
import unnamed.WeightGenderFragment;
import unnamed.WeightWelcomeFragment;

public class WelcomePageActivity extends AppCompatActivity {
    public static Context appContext;
    public static TextView prevButton;
    public static TextView nextButton;
    /**
     * Index of the visible page; it is only changed by the two buttons.
     */
    public int currentPage = 0;
    public static FragmentManager fragmentManager;

    /**
     * Creates a new fragment instance on every call, so a page does not keep its fragment state
     * when the user leaves and returns. Reflection failures are only printed.
     */
    public void showPage(int currentPage) {
        fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        try {
            if (currentPage == 0) {
                fragment = IntroFragment.class.newInstance();
            } else if (currentPage == 1) {
                fragment = NameFragment.class.newInstance();
            } else if (currentPage == 2) {
                fragment = WeightGenderFragment.class.newInstance();
            } else if (currentPage == 3) {
                fragment = BirthdayFragment.class.newInstance();
            } else if (currentPage == 4) {
                fragment = UnitFragment.class.newInstance();
            } else if (currentPage == 5) {
                fragment = HeightFragment.class.newInstance();
            } else if (currentPage == 6) {
                fragment = WeightWelcomeFragment.class.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_page_activity);
        appContext = getApplicationContext();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(getResources().getColor(R.color.colorBackground_ThemeDark));
        prevButton = findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the first page leaves the wizard.
                if (currentPage == 0) {
                    finish();
                    return;
                }
                currentPage--;
                showPage(currentPage);
                // Returning to page 0 disables Prev and is the only place in this class that
                // re-enables Next.
                if (currentPage == 0) {
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(true);
                }
            }
        });
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any forward move makes Prev usable again.
                prevButton.setEnabled(true);
                if (currentPage < 6) {
                    currentPage++;
                    // Next is disabled on entering page 1.
                    if (currentPage == 1)
                        nextButton.setEnabled(false);
                    showPage(currentPage);
                } else {
                    // Last page done: continue to device search
                    finish();
                    // The intent is started from the application context, so it needs
                    // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP is added as well.
                    Intent intent = new Intent(appContext, SearchSettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            }
        });
        // currentPage is not read from savedInstanceState, so a recreated activity starts again at
        // page 0.
        showPage(currentPage);
    }
}
