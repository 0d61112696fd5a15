/*
 * Shows the stored reminders as a two-line list: the title, then date, time, repeat mode and any
 * off or write-error notes. onCreateView styles the shared action bar and wires taps to the editor
 * with the reminder's database id. It then registers the fragment in the static instance and fills
 * the list. refreshAlarms, reached from other code through that static field, reloads from
 * ReminderDatabase and builds a new adapter. The static context holds the application context
 * taken in onCreateView, and the toolbar actions and row taps start activities with it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.reminder.ChooseReminderActivity;
import evmero.amazfitmaster.reminder.ReminderEditActivity;
import evmero.amazfitmaster.reminder.ReminderSettingsActivity;
import evmero.amazfitmaster.view.material_preference.DatePreference;

/**
 * The reminder list in the drawer. A tap opens the reminder's editor; the toolbar adds a reminder
 * or opens the reminder settings.
 */
public class ReminderScheduler extends Fragment {
    /** The screen while its view exists, else null. */
    public static ReminderScheduler instance;
    /**
     * Application context from the last onCreateView. It is null before the first view exists, and
     * refreshAlarms, the listeners and the toolbar actions all rely on it.
     */
    public static Context context;

    public ListView listView;
    public TextView emptyText;
    /**
     * Replaced on each refresh; taps look up the reminder by position in it, matching the adapter
     * built from the same list.
     */
    public ArrayList<ReminderInfo> reminders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_add_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.toolbar_action_add)
            intent = new Intent(context, ChooseReminderActivity.class);
        else if (item.getItemId() == R.id.toolbar_action_settings)
            intent = new Intent(context, ReminderSettingsActivity.class);
        else
            return super.onOptionsItemSelected(item);
        // Needed because context is the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reminder_fragment, container, false);
        context = getActivity().getApplicationContext();

        // The action bar is shared by the drawer screens, so this screen sets its own title and
        // colour each time its view is built.
        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(context.getString(R.string.reminders));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        emptyText = view.findViewById(R.id.empty_text);
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ReminderEditActivity.class);
                intent.putExtra("id", reminders.get(position).id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Registered before refreshAlarms, which returns early while instance is null.
        instance = this;
        refreshAlarms();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the field only if it still points to this fragment, so a newer screen that
        // registered meanwhile is kept.
        if (instance == this)
            instance = null;
    }

    /**
     * Reloads the list from ReminderDatabase. Call on the main thread.
     */
    public static void refreshAlarms() {
        // Reads instance once; while no screen view exists nothing is loaded.
        final ReminderScheduler screen = instance;
        if (screen == null || screen.listView == null)
            return;

        ArrayList<ReminderInfo> list = ReminderDatabase.getList();
        // A null list from the database leaves the old list and adapter in place.
        if (list == null) {
            AppUtils.logError("ReminderScheduler.RefreshAlarms list == null");
            return;
        }
        screen.reminders = list;
        screen.emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

        // repeatMode indexes this array directly, so reminder_repeat_mode needs one entry for each
        // mode value.
        final String[] modes = context.getResources().getStringArray(R.array.reminder_repeat_mode);
        // A new adapter is set on every refresh. The base ArrayAdapter inflates simple_list_item_2
        // and fills text1, and getView then overwrites both lines.
        screen.listView.setAdapter(new ArrayAdapter<ReminderInfo>(screen.getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ReminderInfo reminder = getItem(position);
                String when = DatePreference.formatDate(reminder.day, reminder.month, reminder.year) + " "
                        + AppUtils.formatTime(reminder.hour, reminder.minute);
                // Example: an enabled reminder with repeatMode 1 and a failed write shows its date
                // and time, then modes[1], then the write-error text.
                when += ", " + modes[reminder.repeatMode];
                if (reminder.enabled != 1)
                    when += ", " + context.getString(R.string.reminder_off);
                if (reminder.errorOfWrite == 1)
                    when += ", " + context.getString(R.string.reminder_error_of_write);
                ((TextView) row.findViewById(android.R.id.text1)).setText(reminder.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(when);
                return row;
            }
        });
    }
}
