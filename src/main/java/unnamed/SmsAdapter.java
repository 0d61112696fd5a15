/*
 * Binds SmsNotificationItem rows to list rows, inflating a new row on every call instead of
 * reusing the recycled one. A switch change flips the item's enabled value and saves it through
 * SmsNotificationDb.updateRow. The long-press handler hands the row's stable id, not its position,
 * to the fragment's list view, which works with hasStableIds.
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
import evmero.amazfitmaster.sms_notification.SmsNotificationEditActivity;

import java.util.ArrayList;

/**
 * Shows the SMS notification rows of SmsNotificationFragment: the contact's name and an on/off
 * switch. A tap opens the editor, a long press starts dragging the row.
 */
public class SmsAdapter extends BaseAdapter {
    public ArrayList<SmsNotificationItem> items;
    public LayoutInflater inflater;

    /**
     * The inflater comes from the action bar's themed context, as in the other notification lists.
     */
    public SmsAdapter(Context context, ArrayList<SmsNotificationItem> items) {
        this.items = items;
        // The inflater is set only when the action bar and its themed context both exist, and
        // getView uses it without a check.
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

    /**
     * SmsNotificationItem defines no hashCode, so this is the object's identity hash. It stays the
     * same while the object moves in the list, but a reloaded list gets new ids. A position out of
     * range gives -1.
     */
    public long getItemId(int position) {
        try {
            return items.get(position).hashCode();
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        final SmsNotificationItem item = (SmsNotificationItem) getItem(position);
        // The recycled view argument is ignored, so each call builds a row from scratch.
        View row = inflater.inflate(R.layout.call_notification_item, viewGroup, false);
        String name = AppUtils.getContactName(MainService.context, item.fromContact);
        // When no contact name is found, the layout's default text stays.
        if (name != null)
            ((TextView) row.findViewById(R.id.contact_name)).setText(name);

        SwitchCompat enabledSwitch = row.findViewById(R.id.enabled_switch);
        // The listener is removed before setChecked so that setting the initial state does not
        // toggle the item and write it back.
        enabledSwitch.setOnCheckedChangeListener(null);
        enabledSwitch.setChecked(item.enabled == 1);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This toggles the stored value rather than copying isChecked: 1 becomes 0, and
                // any other value becomes 1. It stays in step with the switch only because the
                // switch started from item.enabled.
                item.enabled = item.enabled == 1 ? 0 : 1;
                SmsNotificationDb.updateRow(item);
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SmsNotificationFragment.context, SmsNotificationEditActivity.class);
                intent.putExtra("id", item.id);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the fragment's static
                // context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SmsNotificationFragment.context.startActivity(intent);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getItemId gives the identity-hash id, the same one the list view sees through
                // hasStableIds.
                SmsNotificationFragment.listView.onItemLongClicked(getItemId(position));
                return true;
            }
        });
        // rows made for another band version get a different background
        if (MainService.settings.mibandVersion != item.mibandVersion)
            ((RelativeLayout) row.findViewById(R.id.back)).setBackgroundColor(MainActivity.moduleHeartrate);

        return row;
    }
}
