/*
 * Backs a list of per-app notification settings, building one row per AppNotificationConfig.
 * getView picks a plain or filter layout depending on whether any of the four keyword filters is
 * set, then fills in the app name and icon. It also wires a switch that toggles enabled and saves
 * the row through AppNotificationDb. Tapping a row opens the edit screen with the row id, and a
 * long press hands getItemId to the fragment's list view. Rows can only be inflated if
 * MainActivity.actionBar and its themed context existed when the adapter was constructed, since
 * that is the only place the inflater is set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.app_notification.AppNotificationEditActivity;

import java.util.ArrayList;

public class AppNotificationAdapter extends BaseAdapter
{
    /**
     * Held by reference, not copied; getCount, getItem and getItemId all read this list directly,
     * so changes to it show up on the next refresh.
     */
    public ArrayList<AppNotificationConfig> items;
    public Context                          context;
    /**
     * Stays null unless the constructor finds an action bar with a themed context; getView uses it
     * without a check.
     */
    public LayoutInflater                   inflater;

    public AppNotificationAdapter(Context context, ArrayList<AppNotificationConfig> items)
    {
        this.context = context;
        this.items   = items;

        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null)
        {
            Context actionBarContext = actionBar.getThemedContext();
            if (actionBarContext != null)
            {
                // The theme is set on the themed context before the inflater is taken from it, so
                // inflated rows follow the current light or dark choice.
                actionBarContext.setTheme( MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater  = (LayoutInflater)actionBarContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids come from the config's hashCode, and an out-of-range position yields -1 instead of
        // throwing.
        try
        {
            return items.get(position).hashCode();
        }
        catch (IndexOutOfBoundsException ex)
        {
            return -1L;
        }
    }

    @Override
    public boolean hasStableIds()
    {
        // Declaring ids stable relies on each config's hashCode not changing while it is listed.
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view;

        final AppNotificationConfig info = (AppNotificationConfig) getItem(position);

        // Items with keyword filters use the layout that shows them
        boolean display_filter = !(info.filterHeaderInclude.isEmpty() && info.filterContentInclude.isEmpty() && info.filterHeaderExclude.isEmpty() && info.filterContentExclude.isEmpty());

        if (display_filter)
        {
            // The filter views below are null-checked, so this layout still works if it lacks one
            // of them.
            view = inflater.inflate(R.layout.app_notification_item_filter, parent, false);

            TextView filter_include = view.findViewById(R.id.filter_include);

            if(filter_include != null)
            {
                String include = null;

                // Header and content filters are joined with " + " when both are set; e.g. header
                // "foo" and content "bar" show as "+foo + bar", and with neither set the view is
                // hidden.
                if(!info.filterHeaderInclude.isEmpty() && !info.filterContentInclude.isEmpty())
                {
                    include = info.filterHeaderInclude + " + " + info.filterContentInclude;
                }
                else if(!info.filterHeaderInclude.isEmpty())
                {
                    include = info.filterHeaderInclude;
                }
                else if(!info.filterContentInclude.isEmpty())
                {
                    include = info.filterContentInclude;
                }

                if(include != null)
                {
                    include = "+" + include;
                    filter_include.setText(include);
                }
                else
                {
                    filter_include.setVisibility(View.GONE);
                }
            }

            TextView filter_exclude = view.findViewById(R.id.filter_exclude);

            if(filter_exclude != null)
            {
                String exclude = null;

                // Same joining as for includes but prefixed with "-"; e.g. only a content
                // exclusion "spam" shows "-spam".
                if(!info.filterHeaderExclude.isEmpty() && !info.filterContentExclude.isEmpty())
                {
                    exclude = info.filterHeaderExclude + " + " + info.filterContentExclude;
                }
                else if(!info.filterHeaderExclude.isEmpty())
                {
                    exclude = info.filterHeaderExclude;
                }
                else if(!info.filterContentExclude.isEmpty())
                {
                    exclude = info.filterContentExclude;
                }

                if(exclude != null)
                {
                    exclude = "-" + exclude;
                    filter_exclude.setText(exclude);
                }
                else
                {
                    filter_exclude.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            view = inflater.inflate(R.layout.app_notification_item, parent, false);
        }

        // "all_apps" is a catch-all row with a fixed label and a tinted generic icon instead of a
        // package lookup.
        if (info.packageName.equals("all_apps"))
        {
            TextView name = view.findViewById(R.id.app_name);
            name.setText(context.getString(R.string.all_apps));
            final ImageView app_icon = view.findViewById(R.id.app_icon);
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_apps_white_24dp);
            IconUtils.applyTint(icon);
            app_icon.setImageDrawable(icon);
        }
        else
        {
            TextView name = view.findViewById(R.id.app_name);
            name.setText(AppUtils.getAppName(context, info.packageName));

            Drawable icon = AppUtils.getAppIcon(context, info.packageName);
            // With no icon for the package, the layout's default image stays in place.
            if (icon != null)
            {
                ImageView app_icon = view.findViewById(R.id.app_icon);
                app_icon.setImageDrawable(icon);
            }
        }

        SwitchCompat switchCompat = view.findViewById(R.id.enabled_switch);
        // Clearing the listener before setChecked keeps the initial state from firing the toggle
        // and writing to the database.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(info.enabled == 1);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Flips the stored value instead of reading isChecked, so it relies on the switch
                // and info.enabled starting in step; any value other than 1, such as 0 or 2,
                // becomes 1.
                info.enabled = (info.enabled == 1) ? 0 : 1;
                AppNotificationDb.updateRow(info);
            }
        });

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts from the fragment's static context; FLAG_ACTIVITY_NEW_TASK lets the start
                // work even when that context is not an activity.
                Intent intent = new Intent(AppNotificationFragment.context, AppNotificationEditActivity.class);
                intent.putExtra("id", info.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppNotificationFragment.context.startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener()
        {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Passes the hashCode-based id from getItemId rather than the row
                        // position.
                        AppNotificationFragment.listView.onItemLongClicked(AppNotificationAdapter.this.getItemId(position));
                        return true;
                    }
                }
        );

        ImageView leid_call_mute = view.findViewById(R.id.call_category);

        if(leid_call_mute != null)
        {
            // The call icon is shown only when category is 0.
            leid_call_mute.setVisibility(info.category != 0 ? View.GONE : View.VISIBLE);
        }

        // Rows made for another band version get a distinct background.
        if(MainService.settings.mibandVersion != info.mibandVersion)
        {
            RelativeLayout back = view.findViewById(R.id.back);

            // MainActivity.moduleHeartrate serves as the color for rows whose band version differs
            // from the current setting.
            back.setBackgroundColor(MainActivity.moduleHeartrate);
        }

        return view;
    }
}
