/*
 * Backs a list of CallNotificationItem rows: each row shows the contact name and a switch that
 * toggles the item's enabled flag and writes it through CallNotificationDB. A click opens
 * CallNotificationEditActivity with the item id, and a long press passes the item's id to
 * CallNotificationController.instance. The adapter holds the caller's list by reference, so
 * changes to that list show once the view is refreshed.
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
import evmero.amazfitmaster.call_notification.CallNotificationEditActivity;

import java.util.ArrayList;

public class CallNotificationAdapter extends BaseAdapter {
    public ArrayList<CallNotificationItem> items;
    public LayoutInflater inflater;

    public CallNotificationAdapter(Context context, ArrayList<CallNotificationItem> items) {
        this.items = items;
        // The inflater is only set when MainActivity.actionBar and its themed context exist, and
        // the theme follows MainActivity.lightTheme.
        if (MainActivity.actionBar != null) {
            Context toolbarContext = MainActivity.actionBar.getThemedContext();
            if (toolbarContext != null) {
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
        try {
            // Ids are the item's hashCode, and an index outside the list yields -1 instead of an
            // exception.
            return items.get(position).hashCode();
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * A fresh row is inflated on every call, and the recycled view argument is not reused.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final CallNotificationItem item = (CallNotificationItem) getItem(position);
        View row = inflater.inflate(R.layout.call_notification_item, viewGroup, false);
        String name = AppUtils.getContactName(MainService.context, item.contactId);
        // With no contact name found, the text view keeps whatever text the layout gives it.
        if (name != null)
            ((TextView) row.findViewById(R.id.contact_name)).setText(name);

        SwitchCompat enabled_switch = row.findViewById(R.id.enabled_switch);
        // Detaching the listener first keeps setChecked from firing the toggle and a database
        // write while the row is being built.
        enabled_switch.setOnCheckedChangeListener(null);
        enabled_switch.setChecked(item.enabled == 1);
        enabled_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The stored flag is flipped rather than copied from isChecked: 1 becomes 0 and 0
                // becomes 1.
                item.enabled = item.enabled == 1 ? 0 : 1;
                CallNotificationDB.updateRow(item);
            }
        });
        row.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CallNotificationController.context, CallNotificationEditActivity.class);
                intent.putExtra("id", item.id);
                // This flag lets startActivity work when the controller's context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CallNotificationController.context.startActivity(intent);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the item's hashCode id, not the list position.
                CallNotificationController.instance.onItemLongClick(getItemId(position));
                // Returning true consumes the long press, so the click does not fire on release.
                return true;
            }
        });
        // items of another profile get a different background
        if (MainService.settings.mibandVersion != item.mibandVersion)
            ((RelativeLayout) row.findViewById(R.id.back)).setBackgroundColor(MainActivity.moduleHeartrate);

        return row;
    }
}
