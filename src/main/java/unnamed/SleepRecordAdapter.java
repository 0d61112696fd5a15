/*
 * List adapter that shows each sleep record as one row reading start time "->" end time. The
 * inflater is prepared once in the constructor, taken from the action bar's themed context with
 * the light or dark transparent theme when an action bar exists. Rows are inflated only when no
 * recycled view is supplied.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

public class SleepRecordAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<SleepDbInfo> items;
    public LayoutInflater inflater;

    public SleepRecordAdapter(Context context, ArrayList<SleepDbInfo> items) {
        this.context = context;
        this.items = items;
        // rows are inflated with the action bar's themed context when there is one
        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null) {
            // Only the local parameter is reassigned. The context field keeps the context that was
            // passed in.
            context = actionBar.getThemedContext();
            // If the themed context is null, the constructor returns with no inflater. getView
            // then returns null for every row that has no recycled view.
            if (context == null)
                return;
            context.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable when the list changes.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        // A recycled view is reused as it is, and only its title text is rewritten.
        if (v == null) {
            if (inflater != null)
                v = inflater.inflate(R.layout.deleted_sleep_item, parent, false);
        }

        // The record is read even when there is no view, so a position outside the list throws
        // IndexOutOfBoundsException.
        SleepDbInfo row = (SleepDbInfo) getItem(position);
        if (v != null) {
            ((TextView) v.findViewById(R.id.title)).setText(AppUtils.formatTime(row.startTime) + " -> " + AppUtils.formatTime(row.endTime));
        }
        return v;
    }
}
