/*
 * Fills the Events list. Each row shows an event name, with the row's percentage put in, and an
 * on/off switch. Each row object comes from the shared items list, so the switch edits it in place
 * and saves it to NotificationDatabase at once. A tap on a row opens the editor for that row's id.
 * Rows come from an inflater taken from the action bar's themed context, so the adapter must be
 * built while MainActivity.actionBar is set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.event_notification.EventNotificationEditActivity;

import java.util.ArrayList;

/**
 * Rows of NotificationController: the event's name from events_array (with its percentage) and an
 * on/off switch. A tap opens the editor.
 */
public class EventNotificationAdapter extends BaseAdapter {
    public ArrayList<NotificationSettings> items;
    public String[] eventNames;
    public LayoutInflater inflater;

    public EventNotificationAdapter(Context context, ArrayList<NotificationSettings> items) {
        this.items = items;
        // Names are looked up by eventType, so the order of events_array must follow the
        // EventTypes constants 0 to 5.
        this.eventNames = context.getResources().getStringArray(R.array.events_array);
        if (MainActivity.actionBar != null) {
            Context toolbarContext = MainActivity.actionBar.getThemedContext();
            if (toolbarContext != null) {
                // The light or dark transparent theme is set on the toolbar context before the
                // inflater is taken from it, so rows are built with that style.
                toolbarContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) toolbarContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the items list changes; the
        // database id is item.id.
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        final NotificationSettings item = (NotificationSettings) getItem(position);
        // The recycled view is ignored and each call inflates a new row.
        View row = inflater.inflate(R.layout.call_notification_item, viewGroup, false);

        String name = eventNames[item.eventType];
        // The two "full" events take no parameter; for the others every capital N in the name
        // becomes paramN, so with paramN 20 a name containing "N%" shows "20%".
        if (item.eventType != EventTypes.TYPE_PHONE_BATTERY_FULL && item.eventType != EventTypes.TYPE_BAND_BATTERY_FULL)
            name = name.replace("N", String.valueOf(item.paramN));
        ((TextView) row.findViewById(R.id.contact_name)).setText(name);

        SwitchCompat enabledSwitch = row.findViewById(R.id.enabled_switch);
        // The old listener is removed before setChecked, so setting the stored state on a new row
        // does not fire onCheckedChanged and write to the database.
        enabledSwitch.setOnCheckedChangeListener(null);
        enabledSwitch.setChecked(item.enabled == 1);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stored as 1 or 0 because EventTypes.check only looks at rows whose enabled is
                // exactly 1.
                item.enabled = isChecked ? 1 : 0;
                // switched on again: armed, so the event fires when its condition holds
                item.state = 0;
                NotificationDatabase.update(item);
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // NotificationController.context must be set before a tap; FLAG_ACTIVITY_NEW_TASK
                // lets startActivity work from a context that is not an activity.
                Intent intent = new Intent(NotificationController.context, EventNotificationEditActivity.class);
                intent.putExtra("id", item.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationController.context.startActivity(intent);
            }
        });
        // rows made for another band version get a different background
        if (MainService.settings.mibandVersion != item.miBandVersion)
            ((RelativeLayout) row.findViewById(R.id.back)).setBackgroundColor(MainActivity.moduleHeartrate);

        return row;
    }
}
