/*
 * Lets the user pick which contact an SMS notification setting applies to, or one of two catch-all
 * choices, and opens the edit screen with that choice. The list is built in onCreate, with
 * "all_contacts" and "only_contacts" entries placed first; their keys match the fromContact values
 * that SmsBroadcastReceiver checks. A click passes the selected key as the "new_contact" extra to
 * SmsNotificationEditActivity and closes this chooser.
 */
package evmero.amazfitmaster.sms_notification;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ContactItem;
import unnamed.ContactListAdapter;

public class SmsChooseContactActivity extends AppCompatActivity {

    /**
     * Static and assigned in onCreate, then used by the click listener to build the intent and
     * start the edit activity.
     */
    public static Context appContext;

    public ArrayList<ContactItem> contactList;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the chosen light or dark transparent style
        // applies to the inflated layout.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_choose_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // Get a support ActionBar corresponding to this toolbar
            final ActionBar ab = getSupportActionBar();

            // Enable the Up button
            ab.setDisplayHomeAsUpEnabled(true);

            ab.setTitle(appContext.getString(R.string.choose_contact));

            ab.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(0xFFFFFFFF);

            // The toolbar's navigation icon behaves like the back button, closing the chooser
            // without a selection.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        /// contacts ///

        Context context = MainService.context;
        // Without a context or READ_CONTACTS permission, onCreate returns early: the list gets no
        // adapter and contactList stays null.
        if (context == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PERMISSION_GRANTED) {
            return;
        }

        contactList = AppUtils.getContactList(MainService.context);

        // Inserted at positions 0 and 1 so the catch-all choices come before every real contact,
        // and list positions still index straight into contactList.
        contactList.add(0, new ContactItem("all_contacts", getString(R.string.all_contacts), ""));
        contactList.add(1, new ContactItem("only_contacts", getString(R.string.only_contacts), ""));

        ContactListAdapter adapter = new ContactListAdapter(
                this, contactList
        );

        ListView listView = findViewById(R.id.contacts_list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ContactItem contact = contactList.get(position);

                // The key is passed whether it is a real contact id or one of the two catch-all
                // keys; the edit screen gets it as "new_contact".
                Intent intent = new Intent(appContext, SmsNotificationEditActivity.class);
                intent.putExtra("new_contact", contact.key);
                // Starting from the application context rather than this Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                appContext.startActivity(intent);

                // Finishing here takes the chooser off the back stack, so Back from the edit
                // screen does not return to it.
                finish();
            }
        });
    }
}
