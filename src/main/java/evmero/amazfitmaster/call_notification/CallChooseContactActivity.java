/*
 * Lets the user pick a contact, or one of two group entries, for a call notification and then
 * opens the edit screen for that choice. The list is filled only when MainService has a context
 * and READ_CONTACTS is granted. Otherwise no adapter is set and the list shows nothing. Tapping an
 * entry starts CallNotificationEditActivity with the entry's key as the "new_contact" extra and
 * closes this activity.
 */
package evmero.amazfitmaster.call_notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.ContactListAdapter;
import unnamed.ContactItem;
import unnamed.AppUtils;

public class CallChooseContactActivity extends AppCompatActivity {
    /**
     * Static application context set in onCreate and used by the click handler to start the edit
     * activity.
     */
    public static Context appContext;
    public ArrayList<ContactItem> contacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme;
        if (MainActivity.lightTheme) {
            theme = R.style.AppThemeLight_Transparent;
        } else {
            theme = R.style.AppThemeDark_Transparent;
        }

        setTheme(theme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_choose_activity);
        appContext = getApplicationContext();


        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_contact));

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            // Opaque white (ARGB 0xFFFFFFFF) title text over the toolbar colour.
            toolbar.setTitleTextColor(0xFFFFFFFF);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The layout must contain drawer_layout, since the result is used without a null check.
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // If the service context is null or the permission is not granted, contacts stays null and
        // no click handler is attached.
        if (MainService.context != null) {
            if (ContextCompat.checkSelfPermission(MainService.context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                contacts = AppUtils.loadContacts(MainService.context);
                // Two group entries are inserted at positions 0 and 1, so loaded contacts start at
                // position 2.
                contacts.add(0, new ContactItem("all_contacts", getString(R.string.all_contacts), ""));
                contacts.add(1, new ContactItem("only_contacts", getString(R.string.only_contacts), ""));
                ContactListAdapter contactsAdapter = new ContactListAdapter(this, contacts);

                ListView listView = findViewById(R.id.contacts_list);
                listView.setAdapter(contactsAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The adapter is built on this same list, so the clicked position indexes
                        // it directly: position 0 gives the "all_contacts" entry.
                        ContactItem app = contacts.get(i);

                        Intent menuTestStart = new Intent(appContext, CallNotificationEditActivity.class);
                        menuTestStart.putExtra("new_contact", app.key);
                        // NEW_TASK is needed because the start goes through the application
                        // context, not this activity.
                        menuTestStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(menuTestStart);
                        // Finishing removes the chooser, so going back from the edit screen does
                        // not return here.
                        finish();
                    }
                });
            }
        }
    }
}
