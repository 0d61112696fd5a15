/*
 * List adapter that shows IntPair items as rows of a formatted time and a bpm value. The
 * constructor takes its inflater from the action bar's themed context after applying the light or
 * dark transparent theme. If there is no action bar or themed context, inflater stays null and
 * getView can only fill a recycled row, returning null otherwise.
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

public class HeartRateAdapter extends BaseAdapter
{
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<IntPair> items;

    public HeartRateAdapter(Context context, ArrayList<IntPair> items)
    {
        this.context = context;
        this.items = items;
        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null)
        {
            Context themedContext = actionBar.getThemedContext();
            if( themedContext != null) {
                themedContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they change when the list shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null && inflater != null)
            convertView = inflater.inflate(R.layout.manage_heartrate_item, parent, false);

        // first is formatted as a time and second is shown followed by the localized bpm text.
        IntPair item = (IntPair) getItem(position);
        if( convertView != null && item != null) {
            ((TextView) convertView.findViewById(R.id.time)).setText(AppUtils.formatTime(item.first));

            TextView text = convertView.findViewById(R.id.value);
            text.setText(item.second + " " + context.getString(R.string.bpm));
        }

        return convertView;
    }
}
