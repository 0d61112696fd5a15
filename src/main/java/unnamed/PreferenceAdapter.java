/*
 * Fills a list with preference rows, where each PreferenceItem gives a title, an optional summary
 * and a drawable resource id, shown in a preferences_item row. Rows are inflated with the action
 * bar's themed context after it is set to the light or dark transparent theme chosen in
 * MainActivity. Icons are loaded through the context passed to the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Preconditions;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

public class PreferenceAdapter extends BaseAdapter
{
    public LayoutInflater inflater;
    public Context context;
    public ArrayList<PreferenceItem> items;

    public PreferenceAdapter(Context context, ArrayList<PreferenceItem> list)
    {
        this.context = context;
        items = list;
        ActionBar actionBar = MainActivity.actionBar;
        // The inflater is only set when MainActivity's action bar and its themed context exist at
        // construction time.
        if (actionBar != null)
        {
            Context ctx = actionBar.getThemedContext();
            if (ctx != null)
            {
                ctx.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are the positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Recycled rows are reused; new rows are inflated without being attached to the parent,
        // because the list adds them itself.
        if (view == null)
        {
            if (inflater != null)
                view = inflater.inflate(R.layout.preferences_item, parent, false);
        }
        PreferenceItem item = (PreferenceItem)getItem(position);
        ((TextView)view.findViewById(android.R.id.title)).setText(item.title);

        // An empty summary hides its view with GONE so the row shrinks to the title; otherwise the
        // view is made visible again, which a recycled row that had it hidden needs.
        if (item.summary.isEmpty())
            ((TextView)view.findViewById(android.R.id.summary)).setVisibility(View.GONE);
        else
        {
            ((TextView)view.findViewById(android.R.id.summary)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(android.R.id.summary)).setText(item.summary);
        }

        ImageView iconView = view.findViewById(android.R.id.icon);
        // The icon comes through the constructor's context, not the themed one, and checkNotNull
        // throws if the resource yields no drawable.
        Drawable icon = ContextCompat.getDrawable(this.context, item.icon);
        Preconditions.checkNotNull(icon);
        iconView.setImageDrawable(icon);

        return view;
    }
}
